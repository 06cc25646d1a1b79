package app.statussaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.externalstorage.ExternalStorageProvider;
import com.instantstatussaver.wastatussaver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * The start (mvn test -Dtest=Start -Dstorage=FOLDER -Dfolder=PATH): FOLDER serves as the phone's
 * storage, the app starts from its launcher intent, storage is allowed, each folder prompt is
 * answered with FOLDER/PATH, and the visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{

    @Test
    public void start() throws Exception
    {
        ExternalStorageProvider.root = new File(System.getProperty("storage", "."));
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FragmentActivity activity = (FragmentActivity)Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent picked = new Intent().setData(DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:" + System.getProperty("folder", "")));
        for (Fragment screen : activity.getSupportFragmentManager().getFragments())
        {
            View prompt = screen.requireView().findViewById(R.id.grantpermissionand11);
            if (prompt != null && prompt.isShown())
            {
                prompt.performClick();
                shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(activity.getWindow().getDecorView());
    }

    static void print(View view)
    {
        if (view instanceof TextView && view.isShown())
            System.out.println(((TextView)view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
            print(((ViewGroup)view).getChildAt(i));
    }
}
