/*
 * Robolectric tests that drive the whole app from MainActivity against a temporary folder that
 * acts as the phone's storage. setUp serves that folder through ExternalStorageProvider and fills
 * both status folders. Helpers start the activity, advance the paused main looper, find a screen
 * by class, read row names or grid titles straight from the adapters, fire a swipe and build tree
 * URIs. Each test then covers one path: launch and recreation, the permission dialogs, picking and
 * keeping a folder, the file listing below API 30, swipe refresh, saving a row, and the saved
 * grid.
 */
package app.statussaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import adapters.StatusGridAdapter;
import adapters.StatusListAdapter;
import com.android.externalstorage.ExternalStorageProvider;
import com.instantstatussaver.wastatussaver.R;
import models.StatusEntry;
import models.StatusFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{

    static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * The indexes follow the pager's page order. 0 and 1 are the status screens, which match
     * FOLDERS and KEYS, and 2 is the saved grid.
     */
    static final Class<?> SCREENS[] = { StatusFragment.class, OtherStatusFragment.class, SavedPicturesFragment.class };
    static final String FOLDERS[] = { "WhatsApp/Media/.Statuses", "WhatsApp Business/Media/.Statuses" };
    static final String KEYS[] = { "whatsapp", "whatsapp_business" };
    /**
     * This is the folder StatusListAdapter saves into, and tests that write there remove it
     * afterwards.
     */
    static final File SAVED = new File("/storage/emulated/0/Download/WhatsSaver/");

    @Rule
    public TemporaryFolder phone = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception
    {
        // Once the provider is registered under its authority, the URIs built by tree() reach it,
        // with the temporary folder as its root.
        ExternalStorageProvider.root = phone.getRoot();
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
        for (String folder : FOLDERS)
        {
            file(new File(phone.getRoot(), folder), "a.jpg", 2000);
            // .nomedia is newer than a.jpg, so a sort by date alone would put it first. Its
            // absence from every list therefore shows that the filter works.
            file(new File(phone.getRoot(), folder), ".nomedia", 3000);
        }
    }

    static File file(File folder, String name, long modified) throws Exception
    {
        folder.mkdirs();
        File file = new File(folder, name);
        // A file's contents are its folder path plus its name, so same-named files in different
        // folders differ. This lets the save test tell which file was copied.
        Files.write(file.toPath(), (folder + name).getBytes());
        file.setLastModified(modified);
        return file;
    }

    MainActivity start()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup takes the activity through create, start and resume. idle(0) then runs the tasks
        // already due, but not the loads delayed by 500 ms.
        idle(0);
        return activity;
    }

    static void idle(long millis)
    {
        // Advances the paused main looper's clock and runs every task posted for that time or
        // earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Fragment screen(MainActivity activity, int index)
    {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment.getClass() == SCREENS[index])
                return fragment;
        return null;
    }

    static List<String> names(Fragment screen)
    {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = ((RecyclerView)screen.requireView().findViewById(R.id.recycler_view)).getAdapter();
        // A list with no adapter yet counts as zero rows.
        if (adapter != null)
            for (Object entry : ((StatusListAdapter)adapter).items)
                names.add(((StatusEntry)entry).name);
        return names;
    }

    /**
     * Calls the layout's private listener directly, as a pull gesture would. The layout's
     * refreshing state is not set here, so any refreshing state seen afterwards comes from the
     * listener.
     */
    static void swipe(Fragment screen, int layout)
    {
        ((SwipeRefreshLayout.OnRefreshListener)ReflectionHelpers.getField(screen.requireView().findViewById(layout), "mListener")).onRefresh();
    }

    static Uri tree(String folder)
    {
        return DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:" + folder);
    }

    void keepFolders()
    {
        // commit writes synchronously, so both keys are present before any activity reads them.
        // Granting the permission lets the screens load without asking.
        for (int i = 0; i < 2; i++)
            app.getSharedPreferences("whatsapp_pref", 0).edit().putString(KEYS[i], tree(FOLDERS[i]).toString()).commit();
        shadowOf(app).grantPermissions(WRITE);
    }

    static void asks(MainActivity activity, Runnable action)
    {
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        action.run();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // This compares identity, not equality, so the action must have made a new request.
        assertNotSame(before, request);
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[] { WRITE }, request.requestedPermissions);
    }

    @Test
    public void startsFromTheLauncherIntentWithThreeScreensAndTurns()
    {
        keepFolders();
        // Resolving the launcher intent checks that the manifest points at MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ViewPager pager = (ViewPager)activity.findViewById(R.id.pager);
        assertEquals("Statuses", pager.getAdapter().getPageTitle(0));
        assertEquals("Business", pager.getAdapter().getPageTitle(1));
        assertEquals("Saved", pager.getAdapter().getPageTitle(2));
        // All three views exist right after start, because the pager keeps two offscreen pages.
        for (int i = 0; i < 3; i++)
            assertNotNull(screen(activity, i).getView());
        // recreate rebuilds the activity and restores its fragments, and both status screens must
        // still bind a first row.
        MainActivity turned = Robolectric.buildActivity(MainActivity.class, launch).setup().recreate().get();
        for (int i = 0; i < 2; i++)
            assertNotNull(((RecyclerView)screen(turned, i).requireView().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0));
    }

    @Test
    public void storageIsAskedForWithTheRationaleDialogAndGrantLoads()
    {
        // Without the permission and with no rationale, the first start asks directly with code
        // 123.
        assertEquals(123, shadowOf(start()).getLastRequestedPermission().requestCode);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // With the rationale on, each status screen shows its own dialog, so every round adds two
        // dialogs.
        MainActivity activity = start();
        final int denied[] = { -1 };
        for (int round = 0; round < 2; round++)
        {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            assertEquals(2 * (round + 1), dialogs.size());
            for (Dialog dialog : dialogs.subList(2 * round, dialogs.size()))
            {
                assertEquals("Permission necessary", ((TextView)dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
                asks(activity, () -> {
                    ((AlertDialog)dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
                    idle(0);
                });
            }
            // A denial while the rationale is on makes each screen show another dialog, which the
            // second round checks.
            if (round == 0)
                activity.onRequestPermissionsResult(123, new String[] { WRITE }, denied);
        }
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        // With the rationale off, a denial is followed at once by a new request and no dialog, so
        // the count stays at four.
        asks(activity, () -> activity.onRequestPermissionsResult(123, new String[] { WRITE }, denied));
        assertEquals(4, ShadowDialog.getShownDialogs().size());
        assertNull(((RecyclerView)screen(activity, 1).requireView().findViewById(R.id.recycler_view)).getAdapter());
        shadowOf(app).grantPermissions(WRITE);
        // 0 is PERMISSION_GRANTED, and after it both status screens set an adapter.
        activity.onRequestPermissionsResult(123, new String[] { WRITE }, new int[] { 0 });
        for (int i = 0; i < 2; i++)
            assertNotNull(((RecyclerView)screen(activity, i).requireView().findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void pickedFolderIsKeptListedAfter500msAndAtTheNextStart()
    {
        shadowOf(app).grantPermissions(WRITE);
        MainActivity activity = start();
        for (int i = 0; i < 2; i++)
        {
            Fragment screen = screen(activity, i);
            // No folder is kept yet, so clicking the prompt must start the tree picker.
            screen.requireView().findViewById(R.id.grantpermissionand11).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree(FOLDERS[i])));
            assertEquals(tree(FOLDERS[i]).toString(), app.getSharedPreferences("whatsapp_pref", 0).getString(KEYS[i], null));
            // At 499 ms the delayed load has not run yet; one more millisecond runs it.
            idle(499);
            assertEquals(0, names(screen).size());
            idle(1);
            // Each row's name is the document id from the tree, and the .nomedia file is left out.
            assertEquals(Arrays.asList("primary:" + FOLDERS[i] + "/a.jpg"), names(screen));
            assertTrue(app.getContentResolver().getPersistedUriPermissions().get(i).isWritePermission());
        }
        // A new start reads the kept trees, so rows load at creation and the prompt is hidden.
        MainActivity next = start();
        for (int i = 0; i < 2; i++)
        {
            assertEquals(Arrays.asList("primary:" + FOLDERS[i] + "/a.jpg"), names(screen(next, i)));
            assertEquals(View.GONE, screen(next, i).requireView().findViewById(R.id.grantpermissionand11).getVisibility());
        }
    }

    @Test
    public void belowAndroid11BothStatusFoldersAreListedNewestFirst() throws Exception
    {
        // Both fixed folders now lie under the temporary root. b.jpg goes into each screen's
        // second folder with a newer date than a.jpg.
        ShadowEnvironment.setExternalStorageDirectory(phone.getRoot().toPath());
        file(new File(phone.getRoot(), "Android/media/com.whatsapp/" + FOLDERS[0]), "b.jpg", 2500);
        file(new File(phone.getRoot(), "Android/media/com.whatsapp.w4b/" + FOLDERS[1]), "b.jpg", 2500);
        MainActivity activity = start();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered only around this reload, so that loadStatuses takes the file branch.
        // It is restored in finally because the static field outlives this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try
        {
            shadowOf(app).grantPermissions(WRITE);
            activity.onRequestPermissionsResult(123, new String[] { WRITE }, new int[] { 0 });
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // b.jpg from the second folder comes before a.jpg from the first, which shows that the two
        // folders are merged and sorted newest first rather than kept in folder order.
        for (int i = 0; i < 2; i++)
            assertEquals(Arrays.asList("b.jpg", "a.jpg"), names(screen(activity, i)));
    }

    @Test
    public void swipeReloadsStopsAfter500msAndToastsAFailure() throws Exception
    {
        keepFolders();
        MainActivity activity = start();
        for (int i = 0; i < 2; i++)
        {
            Fragment screen = screen(activity, i);
            // The new file makes two rows, which proves that the swipe reloaded at once; the
            // refreshing state and the toast end only after 500 ms.
            file(new File(phone.getRoot(), FOLDERS[i]), "b.jpg", 2500);
            swipe(screen, R.id.swipeRecyclerViewlayout);
            SwipeRefreshLayout layout = (SwipeRefreshLayout)screen.requireView().findViewById(R.id.swipeRecyclerViewlayout);
            assertTrue(layout.isRefreshing());
            assertEquals(2, names(screen).size());
            idle(500);
            assertFalse(layout.isRefreshing());
            assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
            // A document URI that is not a tree is set through reflection, so the next swipe must
            // fail and report the failure in a toast.
            ReflectionHelpers.setField(screen, "savedFolderUri", "content://" + ExternalStorageProvider.AUTHORITY + "/document/x");
            swipe(screen, R.id.swipeRecyclerViewlayout);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error in swipe refresh "));
        }
    }

    @Test
    public void saveCopiesARowIntoWhatsSaver() throws Exception
    {
        keepFolders();
        MainActivity activity = start();
        File saved = new File(SAVED, "a.jpg");
        try
        {
            for (int i = 0; i < 2; i++)
            {
                RecyclerView list = (RecyclerView)screen(activity, i).requireView().findViewById(R.id.recycler_view);
                // Both screens' first rows are named a.jpg, so the second save overwrites the
                // first. Comparing the bytes after each click shows that each copy came from its
                // own folder.
                list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.save).performClick();
                assertEquals(new String(Files.readAllBytes(new File(phone.getRoot(), FOLDERS[i] + "/a.jpg").toPath())), new String(Files.readAllBytes(saved.toPath())));
            }
        }
        finally
        {
            // Cleanup keeps the shared save folder from reaching other tests.
            saved.delete();
            SAVED.delete();
        }
    }

    @Test
    public void savedScreenGridsMediaWithoutEndingsAndReloadsOnSwipe() throws Exception
    {
        // Any AsyncTask now runs on the calling thread, so its work is finished before the looper
        // is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try
        {
            // All four files share one date, and d.txt is the one the grid must leave out.
            for (String name : new String[] { "a.jpg", "b.gif", "c.mp4", "d.txt" })
                file(SAVED, name, 1000);
            Fragment screen = screen(start(), 2);
            RecyclerView grid = (RecyclerView)screen.requireView().findViewById(R.id.rv_status);
            assertEquals(2, ((GridLayoutManager)grid.getLayoutManager()).getSpanCount());
            // Titles are expected without their endings, and sets ignore the grid's order.
            assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), titles(grid));
            file(SAVED, "e.jpg", 1000);
            swipe(screen, R.id.contentView);
            idle(0);
            assertEquals(new HashSet<>(Arrays.asList("a", "b", "c", "e")), titles(grid));
            TextView empty = (TextView)screen.requireView().findViewById(R.id.textView);
            assertEquals(View.GONE, empty.getVisibility());
            for (File file : SAVED.listFiles())
                file.delete();
            swipe(screen, R.id.contentView);
            idle(0);
            assertEquals("No Status Available...", empty.getText().toString());
            assertEquals(View.VISIBLE, empty.getVisibility());
            // Clearing the text and then removing the folder checks that a swipe with no folder at
            // all sets the text again, with no idling.
            empty.setText("");
            SAVED.delete();
            swipe(screen, R.id.contentView);
            assertEquals("No Status Available...", empty.getText().toString());
        }
        finally
        {
            // listFiles gives null once the folder is gone, so an empty array is used in its
            // place.
            for (File file : SAVED.listFiles() != null ? SAVED.listFiles() : new File[0])
                file.delete();
            SAVED.delete();
        }
    }

    static HashSet<String> titles(RecyclerView grid)
    {
        HashSet<String> titles = new HashSet<>();
        // Reads the adapter's list directly rather than the bound views, so cells that are off
        // screen count too.
        for (StatusFile file : ((StatusGridAdapter)grid.getAdapter()).items)
            titles.add(file.title);
        return titles;
    }
}
