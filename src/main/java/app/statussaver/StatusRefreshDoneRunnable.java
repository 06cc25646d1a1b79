/*
 * Stops the StatusFragment swipe spinner and shows the string resource refre as a short toast;
 * RefreshListener posts it 500 ms after it starts a reload.
 */
package app.statussaver;

import android.widget.Toast;

import com.instantstatussaver.wastatussaver.R;

public class StatusRefreshDoneRunnable
    implements Runnable
{

    public final StatusFragment fragment;

    public StatusRefreshDoneRunnable(StatusFragment statusFragment)
    {
        fragment = statusFragment;
    }

    @Override
    public void run()
    {
        StatusFragment statusFragment = fragment;
        statusFragment.swipeLayout.setRefreshing(false);
        Toast.makeText(statusFragment.requireActivity(), R.string.refre, Toast.LENGTH_SHORT).show();
    }
}
