/*
 * Handles pull-to-refresh for either StatusFragment or OtherStatusFragment, chosen by kind from
 * the constructor used. When granted is true and a saved folder URI exists and lists, it shows the
 * empty text, starts the spinner and reloads statuses. It then posts a runnable that stops the
 * spinner and shows a toast after 500 ms. When granted is false a pull does nothing.
 */
package app.statussaver;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener
    implements SwipeRefreshLayout.OnRefreshListener
{

    // 0: StatusFragment, 1: OtherStatusFragment
    public final int kind;
    /**
     * Held as Object; onRefresh casts it back according to kind.
     */
    public final Object fragment;
    /**
     * granted is fixed when the listener is built. A permission granted later sets a new listener.
     */
    public final boolean granted;

    @Override
    public final void onRefresh()
    {
        switch (kind)
        {
        case 0:
        {
            StatusFragment statusFragment = (StatusFragment) fragment;
            boolean flag = granted;
            if (flag)
            {
                try
                {
                    // Both checks must pass: an empty saved URI means no folder was chosen, and a
                    // null list means the folder is missing, is not a directory, or lacks read or
                    // write access.
                    if (!statusFragment.savedFolderUri.equals("") && statusFragment.getDocumentFiles() != null)
                    {
                        // Shown first; loadStatuses hides it as soon as it processes a listed
                        // file, so it stays visible only when the folder lists nothing.
                        statusFragment.emptyText.setVisibility(View.VISIBLE);
                        statusFragment.swipeLayout.setRefreshing(true);
                        // loadStatuses runs synchronously, so the 500 ms delay only decides how
                        // long the spinner stays up.
                        statusFragment.loadStatuses();
                        (new Handler()).postDelayed(new StatusRefreshDoneRunnable(statusFragment), 500L);
                    }
                }
                catch (Exception exception)
                {
                    // Any exception thrown while loading ends up in this
                    // toast.
                    Toast.makeText(statusFragment.requireActivity(), "Error in swipe refresh " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        default:
        {
            OtherStatusFragment otherFragment = (OtherStatusFragment) fragment;
            boolean flag = granted;
            if (flag)
            {
                try
                {
                    // Same checks as the StatusFragment branch, applied to the other fragment's
                    // fields.
                    if (!otherFragment.savedFolderUri.equals("") && otherFragment.getDocumentFiles() != null)
                    {
                        otherFragment.emptyText.setVisibility(View.VISIBLE);
                        otherFragment.swipeLayout.setRefreshing(true);
                        otherFragment.loadStatuses();
                        (new Handler()).postDelayed(new FragmentRefreshDoneRunnable(otherFragment), 500L);
                    }
                }
                catch (Exception exception)
                {
                    Toast.makeText(otherFragment.requireActivity(), "Error in swipe refresh " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        }
    }

    public RefreshListener(StatusFragment statusFragment, boolean granted)
    {
        kind = 0;
        this.fragment = statusFragment;
        this.granted = granted;
    }

    public RefreshListener(OtherStatusFragment otherFragment, boolean granted)
    {
        kind = 1;
        this.fragment = otherFragment;
        this.granted = granted;
    }
}
