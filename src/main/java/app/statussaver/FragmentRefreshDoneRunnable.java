/*
 * Stops the OtherStatusFragment swipe spinner and shows the string resource refre as a short
 * toast; RefreshListener posts it 500 ms after it starts a reload.
 */
package app.statussaver;

import android.widget.Toast;

import com.instantstatussaver.wastatussaver.R;

public class FragmentRefreshDoneRunnable
    implements Runnable
{

    public final OtherStatusFragment fragment;

    public FragmentRefreshDoneRunnable(OtherStatusFragment otherFragment)
    {
        fragment = otherFragment;
    }

    @Override
    public void run()
    {
        OtherStatusFragment otherFragment = fragment;
        otherFragment.swipeLayout.setRefreshing(false);
        Toast.makeText(otherFragment.requireActivity(), R.string.refre, Toast.LENGTH_SHORT).show();
    }
}
