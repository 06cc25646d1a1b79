/*
 * Adapts a list to an IntFunction that Arrays.setAll uses to fill a File array, casting the
 * element at each index.
 */
package app.statussaver;

import java.io.File;
import java.util.ArrayList;
import java.util.function.IntFunction;

public final class FileAtIndex
    implements IntFunction
{

    public final int kind;
    public final ArrayList files;

    public FileAtIndex(ArrayList files, int kind)
    {
        this.kind = kind;
        this.files = files;
    }

    @Override
    public final Object apply(int i)
    {
        // Any kind value takes the default branch and returns the cast element.
        switch (kind)
        {
        default:
            return (File)files.get(i);
        }
    }
}
