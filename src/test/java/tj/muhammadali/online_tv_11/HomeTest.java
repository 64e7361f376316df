/*
 * Checks MainActivity's home screen against the test server: the paged latest list, the
 * popular/latest toggle, pull to refresh, the failure and retry views, counts returned from a
 * details screen, the bottom bar's fragments and the ads. Its static helpers are shared with
 * CategoriesTest. row and text scroll a row into view before reading it, and idle advances only
 * Robolectric's main looper clock. A test that calls serverOutOfReach points requests away from
 * the test server, and the retry test restores the address itself.
 */
package tj.muhammadali.online_tv_11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.yandex.mobile.ads.banner.BannerAdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import tj.muhammadali.online_tv_11.activities.ChannelDetailsActivity;
import tj.muhammadali.online_tv_11.activities.MainActivity;
import tj.muhammadali.online_tv_11.fragments.FragmentCategory;
import tj.muhammadali.online_tv_11.fragments.FragmentChannel;
import tj.muhammadali.online_tv_11.fragments.FragmentFavorite;
import tj.muhammadali.online_tv_11.fragments.FragmentSettings;
import tj.muhammadali.online_tv_11.rests.RestAdapter;
import tj.muhammadali.online_tv_11.utils.SessionManager;

public class HomeTest extends AppTestBase {

    /** Logged in, from the splash to the home screen. */
    static MainActivity home() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        return launch(MainActivity.class);
    }

    /** Points the app at an address where nothing listens, as when the network is gone. */
    static void serverOutOfReach() {
        // The base address is read from this system property, so only requests built after the
        // call go to a port where nothing listens, and they fail with connection refused.
        System.setProperty(RestAdapter.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock and runs the tasks due in that span, without any
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets half a second of real time pass, so any request sent has answered. */
    static void settle() {
        // Real time is used here, not looper time, because network answers arrive on other
        // threads, and waitUntil keeps checking while they do.
        final long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    static void tab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(position).performClick();
        // 50 ms of looper time lets the click's fragment switch run before the caller looks at the
        // new tab.
        idle(50);
    }

    static int count(RecyclerView list) {
        // Gives 0 until an adapter is attached, so waits can start before the list has one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Scrolls the row into view (as a user would) and returns it once it is laid out. */
    static View row(RecyclerView list, int position) {
        waitUntil(() -> count(list) > position);
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void channelsShowNewestFirstAndScrollingLoadsPagesUntilAllAreShown() {
        final RecyclerView list = home().findViewById(R.id.recyclerViewHome);
        // The first page holds 15 rows, newest first, from channel 24 (Cinema Stream) down to
        // channel 10 (Science Hour).
        waitUntil(() -> count(list) == 15);
        assertEquals("Cinema Stream", text(list, 0, R.id.txtChannelName));
        assertEquals("Science Hour", text(list, 14, R.id.txtChannelName));
        // Reading row 14 scrolled to the end, which loads the next page, up to 24 rows ending with
        // channel 1.
        waitUntil(() -> count(list) == 24);
        assertEquals("World News 24", text(list, 23, R.id.txtChannelName));
        // After half a second of real time the count is still 24, so the end of the list asks for
        // no further page and adds no duplicate.
        settle();
        assertEquals(24, count(list));
    }

    @Test
    public void toggleSwitchesBetweenPopularAndLatestAndTheTitleFollows() {
        final MainActivity main = home();
        final RecyclerView list = main.findViewById(R.id.recyclerViewHome);
        final ViewGroup toggle = main.findViewById(R.id.toggleButton);
        waitUntil(() -> count(list) == 15);
        // Child 1 of the toggle selects popular. The title changes at once and the list reloads to
        // a 15-row page.
        toggle.getChildAt(1).performClick();
        assertEquals(main.getString(R.string.tab_popular_channel), main.getSupportActionBar().getTitle());
        waitUntil(() -> count(list) == 15);
        assertEquals("News Live Talk", text(list, 0, R.id.txtChannelName));
        assertEquals("Breaking News HD", text(list, 1, R.id.txtChannelName));
        assertEquals("Football Plus", text(list, 2, R.id.txtChannelName));
        toggle.getChildAt(0).performClick();
        assertEquals(main.getString(R.string.tab_latest_channel), main.getSupportActionBar().getTitle());
        // Waits for the count and the first name together, since the popular list already had 15
        // rows before the latest list reloads.
        waitUntil(() -> count(list) == 15 && "Cinema Stream".equals(text(list, 0, R.id.txtChannelName)));
    }

    @Test
    public void pullToRefreshReloadsTheFirstPage() throws Exception {
        final MainActivity main = home();
        final RecyclerView list = main.findViewById(R.id.recyclerViewHome);
        // Scrolling to row 14 loads the second page, so the refresh can be seen taking the count
        // from 24 back to 15.
        row(list, 14);
        waitUntil(() -> count(list) == 24);
        final SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout_home);
        // No swipe gesture is simulated, so reflection reads SwipeRefreshLayout's private listener
        // and calls onRefresh as a swipe would.
        final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> count(list) == 15);
        assertEquals("Cinema Stream", text(list, 0, R.id.txtChannelName));
        // The refresh spinner is stopped once the first page is back.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void failuresShowTheirRetryViewsAndRetryLoadsAfter250ms() {
        // Offline and unreachable at launch, so the first failure shows the failed layout with the
        // no-internet text.
        setOnline(false);
        serverOutOfReach();
        final MainActivity main = home();
        final RecyclerView list = main.findViewById(R.id.recyclerViewHome);
        final View failed = main.findViewById(R.id.lyt_failed_home);
        final View noItem = main.findViewById(R.id.lyt_no_item_home);
        waitUntil(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_internet_text), text(main, R.id.failedMessage));
        assertEquals(View.GONE, list.getVisibility());

        // Online again but the server still out of reach: the failure shows as "no items".
        setOnline(true);
        // Tapping the no-connection layout retries. Online now, the same refused connection shows
        // the no-item view instead.
        main.findViewById(R.id.layoutNoConnection).performClick();
        waitUntil(() -> noItem.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(main.getString(R.string.no_post_found), text(main, R.id.noItemMessage));

        // Restores the test server's address before the next retry.
        System.setProperty(RestAdapter.BASE_URL_PROPERTY, server.baseUrl());
        main.findViewById(R.id.layoutNoItemFound).performClick();
        // 200 ms of looper time is short of the retry's delay, so the no-item view still shows
        // until the load ends.
        idle(200);
        assertEquals(View.VISIBLE, noItem.getVisibility());
        waitUntil(() -> count(list) == 15);
        assertEquals(View.GONE, noItem.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void tappedChannelOpensItsDetailsAndTheCountsThatComeBackUpdateOnlyItsRow() {
        final MainActivity main = home();
        final RecyclerView list = main.findViewById(R.id.recyclerViewHome);
        // Row 0 is channel 24, which shows 51.
        assertEquals("51", text(list, 0, R.id.txtCategoryCount));
        row(list, 0).performClick();
        final ChannelDetailsActivity details = follow(main, ChannelDetailsActivity.class);
        assertEquals("Cinema Stream", text(details, R.id.txtChannelName));
        // The result is delivered directly, with no back press, so the row update depends only on
        // the extras. 1500 is shown as 1.5k.
        shadowOf(main).receiveResult(details.getIntent(), Activity.RESULT_OK, new Intent().putExtra("key.CHANNEL_ID", 24)
                .putExtra("key.TOTAL_LINK_COUNT", 1500).putExtra("key.LINK1_LABEL", 1000).putExtra("key.LINK2_LABEL", 500));
        waitUntil(() -> "1.5k".equals(text(list, 0, R.id.txtCategoryCount)));
        // Row 1 (channel 23) keeps 54, so only the row whose id matches the result changes.
        assertEquals("54", text(list, 1, R.id.txtCategoryCount));
    }

    @Test
    public void bottomBarShowsTheFragmentOfEachTab() {
        final MainActivity main = home();
        final Class<?>[] fragments = {FragmentChannel.class, FragmentCategory.class, FragmentFavorite.class, FragmentSettings.class};
        final String[] titles = main.getResources().getStringArray(R.array.arrTitle);
        // Going 3, 2, 1, 0 makes each click a real change of tab and ends back on the channels
        // tab.
        for (int position : new int[]{3, 2, 1, 0}) {
            tab(main, position);
            final Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
            assertEquals(fragments[position], shown.getClass());
            // The channels tab's title follows the toggle's default, latest, not arrTitle[0].
            assertEquals(position == 0 ? main.getString(R.string.tab_latest_channel) : titles[position],
                    main.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void bannerShowsAndEveryFourthOpeningOfTheChannelsTabShowsAnInterstitial() {
        final MainActivity main = home();
        final ViewGroup ads = main.findViewById(R.id.adsBottomView);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof BannerAdView);
        // The first opening is the home screen's own; a closed ad is replaced by a fresh one.
        for (int opening = 2; opening <= 8; opening++) {
            tab(main, 1);
            tab(main, 0);
            assertEquals("opening " + opening, opening / 4, ShadowDialog.getShownDialogs().size());
            if (opening == 4) {
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
    }
}
