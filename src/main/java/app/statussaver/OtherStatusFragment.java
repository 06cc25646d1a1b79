/*
 * Lists one app's status files in a swipe-refreshable list. On API 30 and up it reads them from a
 * folder tree the user picks; below that it reads them from two fixed storage folders.
 * onCreateView first makes sure of the storage permission, asking directly with code 123 or
 * through a rationale dialog. The answer comes back through MainActivity to
 * onRequestPermissionsResult, which loads on a grant and asks again otherwise. The folder prompt
 * starts the tree picker, and onActivityResult keeps the picked tree and loads 500 ms later; every
 * load builds a new list and sets a new StatusListAdapter.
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

/**
 * The WhatsApp Business statuses. Its folder is kept in "whatsapp_pref" under
 * "whatsapp_business".
 */
public class OtherStatusFragment extends Fragment
{
    /**
     * This is the tree URI string, read from preferences in onCreateView and replaced on a pick.
     * An empty value means that no tree has been kept yet.
     */
    public String savedFolderUri;
    public ArrayList<Object> items;
    public Activity activity;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeLayout;
    public TextView emptyText;

    /**
     * The system rebuilds restored fragments with this constructor, so activity starts out null
     * until onCreateView sets it from the host.
     */
    public OtherStatusFragment()
    {
        this(null);
    }

    public OtherStatusFragment(Activity activity)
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
        savedFolderUri = requireActivity().getSharedPreferences("whatsapp_pref", Context.MODE_PRIVATE).getString("whatsapp_business", "");
        emptyText.setOnClickListener(new GrantClickListener(this));
        boolean flag;
        // Below API 23 the permission is granted at install, so flag is true. Otherwise flag is
        // true only when the permission is already granted. flag is also handed to the refresh
        // listener, and the grant branch of onRequestPermissionsResult later replaces that
        // listener with one built with true.
        if (Build.VERSION.SDK_INT >= 23 && PackageManager.PERMISSION_GRANTED != PermissionChecker.checkSelfPermission(requireActivity(), "android.permission.WRITE_EXTERNAL_STORAGE"))
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setCancelable(true);
                builder.setTitle(R.string.pernecessory);
                builder.setMessage(R.string.write_neesory);
                builder.setPositiveButton(R.string.yes, new PermissionDialogClickListener(this, 0));
                builder.create().show();
            } else
            {
                // The request is made through the activity, so the answer arrives at MainActivity,
                // which hands it back here.
                ActivityCompat.requestPermissions(requireActivity(), new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                }, 123);
            }
            flag = false;
        } else
        {
            flag = true;
        }
        // Rows load at creation only when a tree is kept and getDocumentFiles can list it.
        // Otherwise the prompt stays visible so that a folder can be picked; while permission is
        // pending, neither happens.
        if (flag)
            if (savedFolderUri.equals("") || getDocumentFiles() == null)
            {
                emptyText.setVisibility(View.VISIBLE);
            } else
            {
                emptyText.setVisibility(View.GONE);
                loadStatuses();
            }
        swipeLayout.setOnRefreshListener(new RefreshListener(this, flag));
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        if (requestCode != 123)
            return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            swipeLayout.setOnRefreshListener(new RefreshListener(this, true));
            // This load does not check for a kept tree. On API 30 and up with no tree, it ends
            // with an empty list.
            loadStatuses();
        } else
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), "android.permission.WRITE_EXTERNAL_STORAGE"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setCancelable(true);
            builder.setTitle(R.string.pernecessory);
            builder.setMessage(R.string.write_neesory);
            builder.setPositiveButton(R.string.yes, new PermissionDialogClickListener(this, 1));
            builder.create().show();
        } else
        {
            // When there is no rationale to show, the same request is made again at once.
            ActivityCompat.requestPermissions(requireActivity(), new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE"
            }, 123);
        }
    }

    /**
     * Gives null unless fromTreeUri yields a DocumentFile that exists, is a directory, and can be
     * both read and written. That last check is why the pick asks for write access as well as read
     * access.
     */
    public final DocumentFile[] getDocumentFiles()
    {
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
        items = new ArrayList();
        if (Build.VERSION.SDK_INT >= 30)
        {
            try
            {
                // If this is null, reading its length throws into the catch, and the empty list is
                // still handed to the adapter below. Rows come in the order listFiles gives; they
                // are not sorted.
                DocumentFile documentFiles[] = getDocumentFiles();
                for (int i1 = 0; i1 < documentFiles.length; i1++)
                {
                    Uri uri = documentFiles[i1].getUri();
                    StatusEntry statusentry = new StatusEntry();
                    statusentry.uri = uri;
                    statusentry.path = uri.toString();
                    // The name is the document's last path segment, a document id such as
                    // primary:X/a.jpg. StatusListAdapter therefore cuts the name at its last '/'
                    // when it saves.
                    statusentry.name = uri.getLastPathSegment();
                    statusentry.packageName = "com.whatsapp.w4b";
                    if (!uri.toString().contains(".nomedia") && !uri.toString().equals(""))
                        items.add(statusentry);
                    emptyText.setVisibility(View.GONE);
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        } else
        {
            // Below API 30 both fixed folders under external storage are read, the first folder's
            // files followed by the second's.
            String s1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp Business/Media/.Statuses";
            String s2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses";
            File file = new File(s1);
            File file1 = new File(s2);
            // A folder that cannot be listed adds a single File with an empty path, which the loop
            // skips. For example, s1 holding a.jpg and .nomedia with s2 missing gives three
            // entries and one row, a.jpg.
            List list = Arrays.asList(file.listFiles() != null ? file.listFiles() : new File[] {
                new File("")
            });
            ArrayList arraylist = new ArrayList(list);
            arraylist.addAll(Arrays.asList(file1.listFiles() != null ? file1.listFiles() : new File[] {
                new File("")
            }));
            File files[] = new File[arraylist.size()];
            if (Build.VERSION.SDK_INT >= 24)
            {
                Arrays.setAll(files, new FileAtIndex(arraylist, 1));
            } else
            {
                files = file.listFiles();
            }
            try
            {
                Arrays.sort(files, new ModifiedDateComparator(this));
                for (int i = 0; i < files.length; i++)
                {
                    File file2 = files[i];
                    StatusEntry statusentry = new StatusEntry();
                    statusentry.uri = Uri.fromFile(file2);
                    statusentry.path = file2.getAbsolutePath();
                    statusentry.name = file2.getName();
                    statusentry.packageName = "com.whatsapp.w4b";
                    if (!file2.getName().equals(".nomedia") && !file2.getPath().equals(""))
                        items.add(statusentry);
                    emptyText.setVisibility(View.GONE);
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        // A new adapter is set on every load, even after a failure, so the list always shows the
        // current items.
        recyclerView.setAdapter(new StatusListAdapter(activity, items));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1011 is the request code that GrantClickListener starts the picker with. A cancelled
        // pick changes nothing.
        if (requestCode == 1011 && resultCode == Activity.RESULT_OK)
        {
            Uri data = intent.getData();
            try
            {
                // Read and write access are persisted so that after a restart the tree can still
                // be listed and still passes the canWrite check. A failure here is only printed,
                // and the uri is kept anyway.
                requireContext().getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            savedFolderUri = data.toString();
            SharedPreferences.Editor editor = requireActivity().getSharedPreferences("whatsapp_pref", Context.MODE_PRIVATE).edit();
            editor.putString("whatsapp_business", data.toString());
            // apply updates the in-memory preferences at once. The load then runs 500 ms later on
            // the main thread, and until then the list keeps its previous adapter.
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
