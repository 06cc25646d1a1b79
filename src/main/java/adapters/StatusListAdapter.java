/*
 * Shows StatusEntry rows from an untyped list, and copies a row's content into a fixed download
 * folder when its Save button is pressed. Binding sets the name and the image and attaches a click
 * listener that holds that row's entry. save then opens the entry's uri through the activity's
 * content resolver, streams it into a file and reports the outcome in a toast.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.instantstatussaver.wastatussaver.R;
import models.StatusEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Rows of a status screen: the status's name, its picture and a Save button that copies it into
 * the folder that SavedPicturesFragment lists.
 */
public class StatusListAdapter extends RecyclerView.Adapter<StatusListAdapter.Row>
{

    public static final String SAVE_FOLDER = "/storage/emulated/0/Download/WhatsSaver/";
    public final Activity activity;
    public final ArrayList<Object> items;

    public StatusListAdapter(Activity activity, ArrayList<Object> items)
    {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new Row(LayoutInflater.from(activity).inflate(R.layout.item_status, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position)
    {
        // Every item must be a StatusEntry: the list is typed as Object, so any other element
        // throws here when it is bound.
        final StatusEntry entry = (StatusEntry)items.get(position);
        row.name.setText(entry.name);
        row.image.setImageURI(entry.uri);
        // Each bind replaces the previous listener, so a recycled row always saves the entry it
        // shows now.
        row.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                save(entry);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    // Copies the status under the last segment of its name, making the folder when it is missing.
    public void save(StatusEntry entry)
    {
        File folder = new File(SAVE_FOLDER);
        folder.mkdirs();
        // The file name is what follows the last '/'. A name of primary:X/a.jpg gives a.jpg, and a
        // name with no '/' gives index -1 + 1 = 0, which is the whole name. Statuses with the same
        // name overwrite one another, because FileOutputStream truncates an existing file.
        File target = new File(folder, entry.name.substring(entry.name.lastIndexOf('/') + 1));
        try (InputStream in = activity.getContentResolver().openInputStream(entry.uri); OutputStream out = new FileOutputStream(target))
        {
            byte buffer[] = new byte[8192];
            // read gives -1 at the end of the stream, which ends the loop, and each pass writes
            // only the n bytes just read. The success toast appears only after the whole copy; a
            // folder that cannot be made makes the stream constructor throw into the failure
            // toast.
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            Toast.makeText(activity, "Saved to " + target, Toast.LENGTH_SHORT).show();
        }
        catch (Exception exception)
        {
            Toast.makeText(activity, "Could not save: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static class Row extends RecyclerView.ViewHolder
    {

        public final ImageView image;
        public final TextView name;
        public final View save;

        public Row(View view)
        {
            super(view);
            image = (ImageView)view.findViewById(R.id.status_image);
            name = (TextView)view.findViewById(R.id.status_name);
            save = view.findViewById(R.id.save);
        }
    }
}
