/*
 * Starting the picker through the fragment rather than its activity sends the result to that
 * fragment's own onActivityResult. Each screen holding this listener therefore receives its own
 * pick.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Click on the folder prompt. It opens the system folder picker, and the picked tree comes back
 * to the fragment's onActivityResult under request 1011.
 */
public final class GrantClickListener
    implements View.OnClickListener
{

    public final Fragment fragment;

    public GrantClickListener(Fragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1011);
    }
}
