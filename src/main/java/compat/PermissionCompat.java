package compat;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Runtime permission calls, handed on to ActivityCompat. The answer reaches the activity's
 * onRequestPermissionsResult.
 */
public final class PermissionCompat
{

    public static void requestPermissions(Activity activity, String permissions[], int requestCode)
    {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String permission)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
