/*
 * Shows the files of one fixed download folder as a two-column grid, reloading on creation and on
 * every swipe. loadFiles lists the folder on the UI thread, then an AsyncTask keeps .jpg and .mp4
 * files and names ending in gif, wrapping each one in a StatusFile. Its onPostExecute installs a
 * new StatusGridAdapter and layout manager. The empty text appears when the folder is absent or
 * when no file matched.
 */
package app.statussaver;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.StatusGridAdapter;
import com.instantstatussaver.wastatussaver.R;
import models.StatusFile;

import java.io.File;
import java.util.ArrayList;

public class SavedPicturesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    public ArrayList<StatusFile> statusItems;
    public RecyclerView recyclerView;
    public TextView emptyText;
    public SwipeRefreshLayout swipeLayout;

    public SavedPicturesFragment() {
    }

    public SavedPicturesFragment(Activity activity) {

    }


    /**
     * Builds a new statusItems on every call, so a refresh never appends to old entries. The list
     * is filled on a background thread and is handed to the grid only in onPostExecute; each task
     * keeps its own list in the local statusItems.
     */
    public void loadFiles() {
        final ArrayList<StatusFile> statusItems = this.statusItems = new ArrayList<StatusFile>();


        File SDCARD = new File("/storage/emulated/0/Download/WhatsSaver/");
        if (SDCARD.exists()) {
            // listFiles returns null if the directory cannot be listed; the empty array then makes
            // the loop run zero times, and the grid shows the empty text.
            final File[] files = SDCARD.listFiles() != null ? SDCARD.listFiles() : new File[0];
            Log.d("Files", "Size: " + files.length);
            // holder so the background task can update the path
            final String[] path = {""};
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    for (int i = 0; i < files.length; i++) {
                        Log.d("Files", "FileName:" + files[i].getName());

                        // Math.max keeps the end index at zero for names shorter than four
                        // characters, so substring never gets a negative index.
                        Log.d("Files", "FileName:" + files[i].getName().substring(0, Math.max(0, files[i].getName().length() - 4)));

                        // A file is kept only if its name ends in .jpg, .mp4 or gif; every other
                        // name is skipped.
                        if (files[i].getName().endsWith(".jpg") || files[i].getName().endsWith("gif") ||

                                files[i].getName().endsWith(".mp4")) {
                            // path[0] is rebuilt for each match and read right away, so it only
                            // ever holds the current file's path.
                            path[0] = "/storage/emulated/0/Download/WhatsSaver/" + files[i].getName();

                            // The title drops the last four characters, so "clip.mp4" becomes
                            // "clip", and a shorter name such as "gif" becomes "".
                            StatusFile statusFile = new StatusFile(path[0], files[i].getName().substring(0, Math.max(0, files[i].getName().length() - 4)), 0, "com.whatsapp");
                            // Entries keep the order listFiles returned; nothing here sorts them.
                            statusItems.add(statusFile);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // toArray().length equals the list size; zero means nothing matched, and the
                    // grid is still given the empty list.
                    if (statusItems.toArray().length <= 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("No Status Available...");
                    }
                    // Each load builds a new adapter and layout manager instead of updating the
                    // old ones.
                    StatusGridAdapter statusAdapter = new StatusGridAdapter(requireActivity(), statusItems);
                    recyclerView.setAdapter(statusAdapter);
                    final GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), 2);
                    recyclerView.setLayoutManager(layoutManager);
                }
            }.execute();


        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No Status Available...");
        }
        // Runs as soon as execute returns, so the spinner stops before the background scan has
        // finished.
        swipeLayout.setRefreshing(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_save_pictures_s, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_status);
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.contentView);
        // The fragment is its own refresh listener, so a swipe calls onRefresh and reloads.
        swipeLayout.setOnRefreshListener(this);
        emptyText = (TextView) v.findViewById(R.id.textView);
        recyclerView.setHasFixedSize(true);
        // The views must be bound above before this call, because loadFiles uses emptyText,
        // swipeLayout and recyclerView.
        loadFiles();
        return v;
    }


    @Override
    public void onRefresh() {
        loadFiles();
    }
}
