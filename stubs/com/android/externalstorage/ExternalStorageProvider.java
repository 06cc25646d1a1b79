/*
 * Maps a document id onto a file under the static root by dropping everything up to the first
 * colon, then query() builds cursor rows from that file's metadata and openFile() opens it; root
 * must be set before either call.
 */
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.List;

/**
 * Stand-in for Android's external-storage documents provider (authority
 * com.android.externalstorage.documents), which Robolectric lacks. It serves the folder root of
 * this machine as the phone's primary storage: document id "primary:a/b" is root/a/b. It answers
 * query() for .../tree/ID/document/ID and .../children, and openFile(). Like the real provider,
 * it treats no bare tree URI as a document. Register it with
 * Robolectric.setupContentProvider(ExternalStorageProvider.class, AUTHORITY).
 */
public class ExternalStorageProvider extends ContentProvider
{

    public static final String AUTHORITY = "com.android.externalstorage.documents";
    public static File root;

    public static File file(String documentId)
    {
        return new File(root, documentId.substring(documentId.indexOf(':') + 1));
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String projection[], String selection, String selectionArgs[], String sortOrder)
    {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 4 || !"document".equals(segments.get(2)))
            return null;
        String id = segments.get(3);
        MatrixCursor cursor = new MatrixCursor(projection);
        File children[] = file(id).listFiles();
        if (segments.size() == 4 && file(id).exists())
            addRow(cursor, id, file(id));
        else if (segments.size() == 5 && "children".equals(segments.get(4)) && children != null)
            for (File child : children)
                addRow(cursor, id + (id.endsWith(":") ? "" : "/") + child.getName(), child);
        return cursor;
    }

    public static void addRow(MatrixCursor cursor, String id, File file)
    {
        String type = file.isDirectory() ? Document.MIME_TYPE_DIR : URLConnection.guessContentTypeFromName(file.getName());
        int flags = !file.canWrite() ? 0 : Document.FLAG_SUPPORTS_DELETE | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, id);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, type != null ? type : "application/octet-stream");
        row.add(Document.COLUMN_FLAGS, flags);
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri)
    {
        // Always null here, unlike the platform documents provider, which reports a document URI's
        // MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String selectionArgs[])
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String selectionArgs[])
    {
        throw new UnsupportedOperationException();
    }
}
