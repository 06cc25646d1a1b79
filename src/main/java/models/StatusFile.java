/*
 * An immutable value built once per saved file. Of its fields, StatusGridAdapter reads only title
 * and path.
 */
package models;

/**
 * One saved file of the saved screen.
 */
public class StatusFile
{

    public final String path;
    public final String title;
    public final int kind;
    public final String packageName;

    public StatusFile(String path, String title, int kind, String packageName)
    {
        this.path = path;
        this.title = title;
        this.kind = kind;
        this.packageName = packageName;
    }
}
