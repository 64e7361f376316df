/*
 * Sets up the toolbar and the bottom bar, shows tab 0 at start, then loads the banner ad and the
 * first-time interstitial. Every tab change builds a new fragment and replaces the container's
 * content, so no tab keeps its state between switches. Only the channel tab gets this activity as
 * its IClickListener, which it can use to set the toolbar title through changeChannelTitle. The
 * toolbar's search item opens SearchActivity.
 */
package tj.muhammadali.online_tv_11.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.fragments.FragmentCategory;
import tj.muhammadali.online_tv_11.fragments.FragmentChannel;
import tj.muhammadali.online_tv_11.fragments.FragmentFavorite;
import tj.muhammadali.online_tv_11.fragments.FragmentSettings;
import tj.muhammadali.online_tv_11.rests.IClickListener;
import tj.muhammadali.online_tv_11.utils.Screens;
import tj.muhammadali.online_tv_11.utils.Utils;

/**
 * Home screen: the bottom bar swaps channels, categories, favourites and settings, each tab
 * selection building a new fragment. The toolbar menu opens the search.
 */
public class MainActivity extends BaseAppActivity implements IClickListener {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        BottomNavigationBar bottomNavigationBar = findViewById(R.id.bottomNavigationBar);
        // The positions handled in showTab (0 channels, 1 categories, 2 favourites, anything
        // higher settings) have to match the order of the tabs configured here.
        Utils.getBottomMenuInfoSimple(this, bottomNavigationBar);
        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                showTab(position);
            }
        });
        // Shows the channel tab at start without waiting for a selection event.
        showTab(0);

        Utils.loadBannerAd(mActivity);
        Utils.loadFirstTimeInterstitialAds(mActivity);
    }

    private void showTab(int position) {
        try {
            Fragment fragment;
            if (position == 0) {
                FragmentChannel fragmentChannel = new FragmentChannel();
                fragmentChannel.setiClickListener(this);
                fragment = fragmentChannel;
                // The channel tab takes its title from its own string rather than from the
                // bottom-bar titles.
                changeChannelTitle(getString(R.string.tab_latest_channel));
            } else {
                if (position == 1) {
                    fragment = new FragmentCategory();
                } else if (position == 2) {
                    fragment = new FragmentFavorite();
                } else {
                    fragment = new FragmentSettings();
                }
                // Titles for positions 1 and up are read by index, so the titles array needs an
                // entry for every tab; for example, position 3 needs at least four titles.
                changeChannelTitle(Utils.getBottomTitles(this)[position]);
            }
            // A new instance is created on every switch, so returning to a tab reloads its data.
            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, fragment).commit();
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    @Override
    public void changeChannelTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            Screens.showCustomScreen(mActivity, SearchActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
