/*
 * Builds the three screens anew in each onCreate and pages them in the pager, with titles taken
 * from string resources. It also passes storage permission results on to the screens, which make
 * their requests through this activity.
 */
package app.statussaver;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.instantstatussaver.wastatussaver.R;

/**
 * The launcher: the three screens as pages of a ViewPager, titled in its PagerTabStrip.
 */
public class MainActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Each fragment is given this activity when it is built. On recreation,
        // FragmentPagerAdapter finds the restored fragments by tag and calls getItem only for
        // pages it has no fragment for, so these new instances may go unused.
        final Fragment pages[] = {
            new StatusFragment(this), new OtherStatusFragment(this), new SavedPicturesFragment(this)
        };
        final int titles[] = {
            R.string.statuses, R.string.business, R.string.saved
        };
        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every page created, so all three screens run
        // onCreateView at start rather than when the user reaches them.
        pager.setOffscreenPageLimit(2);
        // With this behaviour only the page on screen is resumed; the other pages stop at started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount()
            {
                return pages.length;
            }

            @Override
            public Fragment getItem(int position)
            {
                return pages[position];
            }

            @Override
            public CharSequence getPageTitle(int position)
            {
                return getString(titles[position]);
            }
        });
    }

    /**
     * The screens ask for storage with this activity, so the answer (123) is handed on to them. An
     * empty answer is the system cancelling a request made while another was open: the open one's
     * answer reaches every screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment receives every request code and must check the code itself, as
        // OtherStatusFragment does with 123.
        if (grantResults.length > 0)
            for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
