package documentfile;

import android.content.Context;
import android.net.Uri;

/**
 * One document under a granted tree. The work is handed on to androidx.documentfile.
 */
public class SingleDocumentFile extends DocumentFile
{

    public final Context context;
    public final Uri uri;
    public final androidx.documentfile.provider.DocumentFile file;

    public SingleDocumentFile(Context context, androidx.documentfile.provider.DocumentFile file)
    {
        this.context = context;
        this.file = file;
        uri = file.getUri();
    }

    @Override
    public Uri getUri()
    {
        return uri;
    }

    @Override
    public DocumentFile[] listFiles()
    {
        androidx.documentfile.provider.DocumentFile children[] = file.listFiles();
        DocumentFile result[] = new DocumentFile[children.length];
        for (int i = 0; i < children.length; i++)
            result[i] = new SingleDocumentFile(context, children[i]);
        return result;
    }
}
