/*
 * A plain mutable holder: loadStatuses fills every field, and StatusListAdapter reads uri and
 * name.
 */
package models;

import android.net.Uri;

/**
 * One status of a status screen.
 */
public class StatusEntry
{

    public Uri uri;
    public String path;
    public String name;
    public String packageName;
}
