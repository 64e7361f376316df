/*
 * Checks the Categories tab, position 1 of the main screen's bottom bar, against the test server.
 * It covers the category list with each channel count, the details screen a tapped category opens,
 * and the two failure messages. All view helpers are HomeTest statics: home sets the login flag
 * and launches MainActivity, and tab clicks a bottom-bar item and then runs 50 ms of the main
 * looper. Each test must reach the tab through them before it reads any list.
 */
package tj.muhammadali.online_tv_11;

import static org.junit.Assert.assertEquals;
import static tj.muhammadali.online_tv_11.HomeTest.count;
import static tj.muhammadali.online_tv_11.HomeTest.home;
import static tj.muhammadali.online_tv_11.HomeTest.row;
import static tj.muhammadali.online_tv_11.HomeTest.serverOutOfReach;
import static tj.muhammadali.online_tv_11.HomeTest.settle;
import static tj.muhammadali.online_tv_11.HomeTest.tab;
import static tj.muhammadali.online_tv_11.HomeTest.text;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import tj.muhammadali.online_tv_11.activities.CategoryDetailsActivity;
import tj.muhammadali.online_tv_11.activities.MainActivity;

public class CategoriesTest extends AppTestBase {

    /**
     * Returns the same MainActivity after the switch, so the caller finds the category fragment's
     * views through it.
     */
    private MainActivity categoriesTab() {
        final MainActivity main = home();
        tab(main, 1);
        return main;
    }

    @Test
    public void categoriesTabListsEveryCategoryWithItsChannelCount() {
        final RecyclerView list = categoriesTab().findViewById(R.id.recyclerView);
        // Each pair is a category name and the count text its row shows, in the order the server
        // lists them.
        final String[][] expected = {{"News", "18"}, {"Sports", "2"}, {"Music", "2"}, {"Movies", "2"}};
        // Waits for exactly four rows before reading, so a missing or an extra category fails here
        // and not on a row lookup.
        waitUntil(() -> count(list) == 4);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], text(list, i, R.id.txtCategoryName));
            assertEquals(expected[i][1], text(list, i, R.id.txtItemCount));
        }
    }

    @Test
    public void tappedCategoryListsAllItsChannelsAndOnlyThem() {
        final MainActivity main = categoriesTab();
        // Row 0 is News, as the first pair of the previous test shows.
        row(main.findViewById(R.id.recyclerView), 0).performClick();
        final CategoryDetailsActivity details = follow(main, CategoryDetailsActivity.class);
        assertEquals("News", details.getSupportActionBar().getTitle());
        // The popular/latest toggle that the home list shows stays hidden on the category details
        // screen.
        assertEquals(View.GONE, details.findViewById(R.id.toggleButton).getVisibility());
        final RecyclerView list = details.findViewById(R.id.recyclerViewHome);
        assertEquals("World News 24", text(list, 0, R.id.txtChannelName));
        // All 18 rows must carry News; reading each row scrolls it into view, which lets any later
        // page load.
        for (int i = 0; i < 18; i++) {
            assertEquals("News", text(list, i, R.id.txtCategory));
        }
        assertEquals("Breaking News HD", text(list, 17, R.id.txtChannelName));
        // Half a second of real time lets any further page request answer, so a count of 18 then
        // proves nothing else was appended.
        settle();
        assertEquals(18, count(list));
    }

    @Test
    public void failedListingSaysWhetherTheConnectionIsMissing() {
        final MainActivity main = home();
        // The base address changes only after home has launched and before the tab is opened, so
        // the category request fails while the device still counts as online, which gives
        // no_category_found and not the no-internet text.
        serverOutOfReach();
        tab(main, 1);
        final TextView message = main.findViewById(R.id.txtNoCategory);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_category_found), message.getText().toString());
        // The list hides while the message shows.
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView).getVisibility());

        // With the device offline, leaving the tab and opening it again sends the listing request
        // anew, and its failure now reads no_internet_text.
        setOnline(false);
        tab(main, 0);
        tab(main, 1);
        // The message view is looked up again because re-entering the tab may show a new view.
        final TextView offline = main.findViewById(R.id.txtNoCategory);
        waitUntil(() -> offline.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_internet_text), offline.getText().toString());
    }
}
