/*
 * Handles the Yes button of the rationale dialog that StatusFragment.onCreateView shows,
 * requesting external-storage write access when tapped.
 */
package app.statussaver;

import android.annotation.TargetApi;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public class PermissionRequestClickListener
    implements DialogInterface.OnClickListener
{

    public final StatusFragment fragment;

    public PermissionRequestClickListener(StatusFragment statusFragment)
    {
        fragment = statusFragment;
    }

    @Override
    @TargetApi(16)
    public void onClick(DialogInterface dialog, int which)
    {
        StatusFragment statusFragment = fragment;
        // Uses the same code 123 that StatusFragment.onRequestPermissionsResult filters on.
        ActivityCompat.requestPermissions(statusFragment.requireActivity(), new String[] {
            "android.permission.WRITE_EXTERNAL_STORAGE"
        }, 123);
    }
}
