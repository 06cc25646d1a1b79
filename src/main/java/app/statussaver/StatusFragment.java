/*
 * Lists status media in a RecyclerView, either from a document-tree folder the user chose (API 30
 * and up) or from two fixed external-storage folders (older versions). onCreateView binds the
 * views, reads the saved folder URI from shared preferences and checks the write-storage
 * permission. If the permission is already granted and the folder lists, it loads at once, then
 * installs a RefreshListener whose granted flag decides whether swipes reload. A permission result
 * with code 123 either installs a granted listener or asks again, and a result with code 1011 and
 * RESULT_OK persists the returned URI and reloads. Each loadStatuses call refills items and sets a
 * new StatusListAdapter.
 */
package app.statussaver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.StatusListAdapter;
import com.instantstatussaver.wastatussaver.R;
import listeners.GrantClickListener;
import models.StatusEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatusFragment extends Fragment
{
    /**
     * Tree URI string of the chosen folder, or empty when none has been saved; read in
     * onCreateView and replaced in onActivityResult.
     */
    public String savedFolderUri;
    public static final int MODE;
    /**
     * Entries handed to the adapter; replaced by a new list at the start of each loadStatuses.
     */
    public ArrayList<Object> items;
    public Activity activity;
    /**
     * Sorted file listing for the pre-API-30 path; written and read only inside loadStatuses.
     */
    public File files[];
    public StatusListAdapter statusAdapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeLayout;
    public TextView emptyText;

    static
    {
        MODE = 0;
    }

    public StatusFragment()
    {
        // The no-argument constructor leaves activity null until onCreateView sets it from
        // requireActivity.
        this(null);
    }

    public StatusFragment(Activity activity)
    {
        items = new ArrayList();
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        activity = requireActivity();
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        swipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRecyclerViewlayout);
        emptyText = (TextView)view.findViewById(R.id.grantpermissionand11);
        // The preference file and key must match onActivityResult, which writes the chosen URI
        // under the same key.
        savedFolderUri = requireActivity().getSharedPreferences("whatsapp_pref", Context.MODE_PRIVATE).getString("whatsapp", "");
        emptyText.setOnClickListener(new GrantClickListener(this));
        boolean flag;
        // Below API 23 permissions are granted at install time, so the check is skipped and flag
        // becomes true.
        if (Build.VERSION.SDK_INT >= 23 && PackageManager.PERMISSION_GRANTED != PermissionChecker.checkSelfPermission(requireActivity(), "android.permission.WRITE_EXTERNAL_STORAGE"))
        {
            // Returns true after an earlier denial that still allows prompting; the dialog's Yes
            // button requests again through PermissionRequestClickListener.
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setCancelable(true);
                builder.setTitle(R.string.pernecessory);
                builder.setMessage(R.string.write_neesory);
                builder.setPositiveButton(R.string.yes, new PermissionRequestClickListener(this));
                builder.create().show();
            } else
            {
                ActivityCompat.requestPermissions(requireActivity(), new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                }, 123);
            }
            // flag stays false until the permission is granted, when onRequestPermissionsResult
            // sets a new RefreshListener.
            flag = false;
        } else
        {
            flag = true;
        }
        // With flag false nothing is loaded here; the grant branch of onRequestPermissionsResult
        // does the loading instead.
        if (flag)
            if (savedFolderUri.equals("") || getDocumentFiles() == null)
            {
                // The text acts as a prompt when no usable folder
                // exists, and tapping it goes to GrantClickListener.
                emptyText.setVisibility(View.VISIBLE);
            } else
            {
                emptyText.setVisibility(View.GONE);
                loadStatuses();
            }
        // Installed even when flag is false; that listener ignores swipes until
        // onRequestPermissionsResult replaces it with one built with true.
        swipeLayout.setOnRefreshListener(new RefreshListener(this, flag));
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        if (requestCode != 123)
        {
            return;
        } else
        {
            // Only the first result is checked, because only one
            // permission is requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                swipeLayout.setOnRefreshListener(new RefreshListener(this, true));
                // The saved folder is not checked again here; on the API 30+ path an exception
                // from a missing folder is caught inside loadStatuses, and an adapter over the
                // empty list is still set.
                loadStatuses();
                return;
            }
            // After a denial, it either explains with a dialog whose Yes button requests again or
            // requests again directly, using code 123 in both cases.
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setCancelable(true);
                builder.setTitle(R.string.pernecessory);
                builder.setMessage(R.string.write_neesory);
                builder.setPositiveButton(R.string.yes, new PermissionDialogClickListener(this));
                builder.create().show();
                return;
            } else
            {
                ActivityCompat.requestPermissions(requireActivity(), new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                }, 123);
                return;
            }
        }
    }

    // Lists the saved folder only if it still exists, is a directory and is readable and writable
    public final DocumentFile[] getDocumentFiles()
    {
        // fromTreeUri can return null, and any failed check below also yields null, which callers
        // treat as no usable folder.
        DocumentFile documentfile = DocumentFile.fromTreeUri(requireContext().getApplicationContext(), Uri.parse(savedFolderUri));
        if (documentfile != null)
        {
            if (documentfile.exists() && documentfile.isDirectory() && documentfile.canRead() && documentfile.canWrite())
                return documentfile.listFiles();
        }
        return null;
    }

    public final void loadStatuses()
    {
        Exception exception;
        if (Build.VERSION.SDK_INT >= 30)
        {
            // Android 11+: read the folder granted through the document picker
            if (items != null)
                items = new ArrayList();
            try
            {
                DocumentFile documentFiles[] = getDocumentFiles();
                // A null result from getDocumentFiles throws on length here; the catch below
                // prints it and leaves items empty.
                for (int i1 = 0; i1 < documentFiles.length; i1++)
                {
                    Uri uri = documentFiles[i1].getUri();
                    StatusEntry statusentry = new StatusEntry();
                    statusentry.uri = uri;
                    statusentry.path = documentFiles[i1].getUri().toString();
                    statusentry.name = documentFiles[i1].getUri().getLastPathSegment();
                    statusentry.packageName = "com.whatsapp";
                    System.out.println("dhasjhdahsdhas " + documentFiles[i1].getUri().toString());
                    // Any URI containing .nomedia anywhere is dropped, and emptyText is hidden for
                    // every listed document, whether it is kept or not.
                    if (!documentFiles[i1].getUri().toString().contains(".nomedia") && !documentFiles[i1].getUri().toString().equals(""))
                        items.add(statusentry);
                    emptyText.setVisibility(View.GONE);
                }

            }
            catch (Exception exception1)
            {
                exception = exception1;
                exception.printStackTrace();
            }
        } else
        {
            // Older versions: read both status folders straight from external storage
            if (items != null)
                items = new ArrayList();
            requireActivity().getSharedPreferences("whatsapp_pref", Context.MODE_PRIVATE).getString("whatsapp", "main");
            String s1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
            String s2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses";
            File file = new File(s1);
            File file1 = new File(s2);
            // A folder that is missing or cannot be listed contributes one File with an empty
            // path, which the path check below drops.
            List list = Arrays.asList(file.listFiles() != null ? file.listFiles() : new File[] {
                new File("")
            });
            // Example: if only the second folder exists and holds 3 files, arraylist holds 4
            // elements and items ends up with 3.
            ArrayList arraylist = new ArrayList(list);
            arraylist.addAll(Arrays.asList(file1.listFiles() != null ? file1.listFiles() : new File[] {
                new File("")
            }));
            File allFiles[] = new File[arraylist.size()];
            // API 24 and up copy both folders into files with Arrays.setAll; below that only the
            // first folder's listing is used, and a null listing there throws inside the try and
            // leaves items empty.
            if (Build.VERSION.SDK_INT >= 24)
            {
                Arrays.setAll(allFiles, new FileAtIndex(arraylist, 0));
                files = allFiles;
            } else
            {
                files = file.listFiles();
            }
            try
            {
                // Sorted newest first before entries are built, so the list order follows
                // modification time.
                Arrays.sort(files, new NewestFirstComparator(this));
                int i = 0;
                while (i < files.length)
                {
                    File file2 = files[i];
                    StatusEntry statusentry = new StatusEntry();
                    statusentry.uri = Uri.fromFile(file2);
                    statusentry.path = files[i].getAbsolutePath();
                    statusentry.name = file2.getName();
                    statusentry.packageName = "com.whatsapp";
                    // Skips .nomedia files and the empty-path File added for a folder that could
                    // not be listed.
                    if (!file2.getName().equals(".nomedia") && !file2.getPath().equals(""))
                        items.add(statusentry);
                    emptyText.setVisibility(View.GONE);
                    i++;
                }
            }
            catch (Exception exception2)
            {
                exception = exception2;
                exception.printStackTrace();
            }
        }
        // Reached even after a caught exception, so the list shows whatever entries were added
        // before the exception.
        statusAdapter = new StatusListAdapter(activity, items);
        recyclerView.setAdapter(statusAdapter);
        statusAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 1239 reloads whatever resultCode is.
        if (requestCode == 1239)
            loadStatuses();
        else
        if (requestCode == 1011 && resultCode == Activity.RESULT_OK)
        {
            // The returned tree URI is saved as a string and parsed again by getDocumentFiles on
            // every load.
            Uri data = intent.getData();
            try
            {
                // Read and write are both checked by getDocumentFiles, and persisting them keeps
                // access to the folder across restarts. A failure is only printed, and the URI is
                // still saved.
                requireContext().getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            savedFolderUri = data.toString();
            SharedPreferences.Editor editor = requireActivity().getSharedPreferences("whatsapp_pref", Context.MODE_PRIVATE).edit();
            editor.putString("whatsapp", data.toString());
            editor.apply();
            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    loadStatuses();
                }
            }, 500L);
        }
    }
}
