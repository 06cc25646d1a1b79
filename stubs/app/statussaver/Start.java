package app.statussaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.instantstatussaver.wastatussaver.R;

import com.android.externalstorage.ExternalStorageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

/**
 * The start command, run under Robolectric (mvn test -Dtest=Start -Dstorage=FOLDER
 * -Dfolder=PATH): the stand-in storage provider serves FOLDER as the phone's storage, the app
 * starts from its manifest's launcher intent, the storage permission is allowed, each folder
 * picker that a prompt opens is answered with FOLDER/PATH, and the texts of the visible views
 * are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{

    @Test
    public void start() throws Exception
    {
        ExternalStorageProvider.root = new File(System.getProperty("storage", "."));
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:" + System.getProperty("folder", ""));
        for (Fragment screen : ((FragmentActivity)activity).getSupportFragmentManager().getFragments())
        {
            View prompt = screen.requireView().findViewById(R.id.grantpermissionand11);
            if (prompt != null && prompt.isShown())
            {
                prompt.performClick();
                ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(activity.getWindow().getDecorView());
    }

    public static void print(View view)
    {
        if (view instanceof TextView && view.isShown())
            System.out.println(((TextView)view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                print(((ViewGroup)view).getChildAt(i));
    }
}
