package content;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Answers PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app.
 */
public final class PermissionChecker
{

    public static int checkPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
