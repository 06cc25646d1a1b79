package listeners;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.statussaver.OtherStatusFragment;
import app.statussaver.StatusFragment;

/**
 * Click on the folder prompt. It opens the system folder picker, and the picked tree comes back
 * to the fragment's onActivityResult under request 1011.
 */
public final class GrantClickListener
    implements View.OnClickListener
{

    // 0: StatusFragment, 1: OtherStatusFragment
    public final int kind;
    public final Fragment fragment;

    public GrantClickListener(StatusFragment statusFragment)
    {
        kind = 0;
        fragment = statusFragment;
    }

    public GrantClickListener(OtherStatusFragment otherFragment)
    {
        kind = 1;
        fragment = otherFragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1011);
    }
}
