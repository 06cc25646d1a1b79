/*
 * Sorts File objects newest first by last-modified time; StatusFragment.loadStatuses passes it to
 * Arrays.sort before it builds entries.
 */
package app.statussaver;

import java.io.File;
import java.util.Comparator;

public class NewestFirstComparator
    implements Comparator
{

    public NewestFirstComparator(StatusFragment statusFragment)
    {
    }

    @Override
    public int compare(Object first, Object second)
    {
        File file = (File) first;
        long time = file.lastModified();
        long time1 = ((File)second).lastModified();
        // Example: 100 against 200 returns 1, which places the older file after the newer one.
        if (time > time1)
            return -1;
        if (file.lastModified() < ((File)second).lastModified())
            return 1;
        else
            return 0;
    }
}
