package documentfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Questions about one document URI, answered as the documents contract defines them.
 */
public final class DocumentsContractHelper
{

    public static boolean exists(Context context, Uri uri)
    {
        return androidx.documentfile.provider.DocumentFile.fromSingleUri(context, uri).exists();
    }

    /**
     * The raw MIME type, "vnd.android.document/directory" for a folder, or null when the document
     * can't be read.
     */
    public static String getType(Context context, Uri uri)
    {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {
                DocumentsContract.Document.COLUMN_MIME_TYPE
            }, null, null, null))
        {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        catch (Exception exception)
        {
            return null;
        }
    }

    public static boolean canRead(Context context, Uri uri)
    {
        return androidx.documentfile.provider.DocumentFile.fromSingleUri(context, uri).canRead();
    }

    public static boolean canWrite(Context context, Uri uri)
    {
        return androidx.documentfile.provider.DocumentFile.fromSingleUri(context, uri).canWrite();
    }
}
