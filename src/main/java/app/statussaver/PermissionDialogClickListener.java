/*
 * Handles the Yes button of a permission rationale dialog by asking the host activity again for
 * external-storage write access. One class serves both fragments: the constructor used stores kind
 * and the fragment, and onClick casts the fragment back by kind. Kinds 0 and 1 issue the same
 * request.
 */
package app.statussaver;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

public final class PermissionDialogClickListener
    implements DialogInterface.OnClickListener
{

    // 0 and 1: OtherStatusFragment, 2: StatusFragment
    public final int kind;
    public final Object fragment;

    @Override
    public final void onClick(DialogInterface dialoginterface, int which)
    {
        switch (kind)
        {
        case 0:
            // Code 123 is the only request code StatusFragment.onRequestPermissionsResult acts on.
            ActivityCompat.requestPermissions(((OtherStatusFragment) fragment).requireActivity(), new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE"
            }, 123);
            return;
        case 1:
            ActivityCompat.requestPermissions(((OtherStatusFragment) fragment).requireActivity(), new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE"
            }, 123);
            return;
        default:
        {
            Fragment statusFragment = (StatusFragment) fragment;
            // Through code 123 the answer returns to StatusFragment.onRequestPermissionsResult,
            // which can show this same dialog again after another denial.
            ActivityCompat.requestPermissions(statusFragment.requireActivity(), new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE"
            }, 123);
            return;
        }
        }
    }

    /**
     * StatusFragment always gets kind 2, which onClick handles in its default branch.
     */
    public PermissionDialogClickListener(StatusFragment statusFragment)
    {
        kind = 2;
        fragment = statusFragment;
    }

    public PermissionDialogClickListener(OtherStatusFragment otherFragment, int kind)
    {
        this.kind = kind;
        fragment = otherFragment;
    }
}
