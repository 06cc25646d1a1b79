/*
 * Binds each StatusFile of a list it holds by reference to one cell inflated from item_saved. The
 * cell's text is set to the file's title, and its image is set from the path parsed as a Uri. The
 * list is not copied, so RecyclerView shows changes to it only after it is notified or a new
 * adapter is set, and getItemCount always follows the list's current size.
 */
package adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.instantstatussaver.wastatussaver.R;
import models.StatusFile;

import java.util.ArrayList;

/**
 * Cells of the saved screen's grid: the file's title and its picture.
 */
public class StatusGridAdapter extends RecyclerView.Adapter<StatusGridAdapter.Cell>
{

    public final Context context;
    public final ArrayList<StatusFile> items;

    public StatusGridAdapter(Context context, ArrayList<StatusFile> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public Cell onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new Cell(LayoutInflater.from(context).inflate(R.layout.item_saved, parent, false));
    }

    @Override
    public void onBindViewHolder(Cell cell, int position)
    {
        StatusFile file = items.get(position);
        cell.title.setText(file.title);
        cell.image.setImageURI(Uri.parse(file.path));
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public static class Cell extends RecyclerView.ViewHolder
    {

        public final ImageView image;
        public final TextView title;

        /**
         * Both views are looked up once per inflated cell, so binding, which runs again on every
         * scroll, only calls the two setters.
         */
        public Cell(View view)
        {
            super(view);
            image = (ImageView)view.findViewById(R.id.saved_image);
            title = (TextView)view.findViewById(R.id.saved_title);
        }
    }
}
