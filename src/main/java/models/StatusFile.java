package models;

/**
 * One saved file of the saved screen.
 */
public class StatusFile
{

    public final String path;
    public final String title;
    public final int type;
    public final String packageName;

    public StatusFile(String path, String title, int type, String packageName)
    {
        this.path = path;
        this.title = title;
        this.type = type;
        this.packageName = packageName;
    }
}
