package documentfile;

import android.content.Context;
import android.net.Uri;

/**
 * A document of a folder tree that the system folder picker granted.
 */
public abstract class DocumentFile
{

    /**
     * Takes a tree URI (content://com.android.externalstorage.documents/tree/...) and returns the
     * document at the top of that tree, or null when there is none.
     */
    public static DocumentFile fromUri(Context context, Uri treeUri)
    {
        androidx.documentfile.provider.DocumentFile top = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, treeUri);
        return top == null ? null : new SingleDocumentFile(context, top);
    }

    public abstract Uri getUri();

    public abstract DocumentFile[] listFiles();
}
