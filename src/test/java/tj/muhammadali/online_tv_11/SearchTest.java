/*
 * Tests the channel search screen opened from the home screen's menu: which rows each query lists,
 * what the screen shows for a blank query, a query with no match and a query made offline, and
 * that counts returned from a result's details screen update that result's row. Every test must
 * call openSearch first, because it sets the search and list fields that submit and noItem read.
 * The list helpers count, text and row, and the home screen itself, come from HomeTest.
 */
package tj.muhammadali.online_tv_11;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tj.muhammadali.online_tv_11.HomeTest.count;
import static tj.muhammadali.online_tv_11.HomeTest.home;
import static tj.muhammadali.online_tv_11.HomeTest.row;
import static tj.muhammadali.online_tv_11.HomeTest.serverOutOfReach;
import static tj.muhammadali.online_tv_11.HomeTest.settle;
import static tj.muhammadali.online_tv_11.HomeTest.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import tj.muhammadali.online_tv_11.activities.ChannelDetailsActivity;
import tj.muhammadali.online_tv_11.activities.MainActivity;
import tj.muhammadali.online_tv_11.activities.SearchActivity;

public class SearchTest extends AppTestBase {

    /**
     * Both fields are null until openSearch runs, so submit and noItem throw NullPointerException
     * in a test that skips it.
     */
    private SearchActivity search;
    private RecyclerView list;

    /**
     * Taps the search menu item on the home screen, then takes the search screen it started and
     * that screen's result list.
     */
    private void openSearch() {
        final MainActivity main = home();
        shadowOf(main).clickMenuItem(R.id.search);
        search = follow(main, SearchActivity.class);
        list = search.findViewById(R.id.recyclerViewSearch);
    }

    /**
     * Types the query and taps the search button. The first test's second query uses the
     * keyboard's search action instead, so both ways of searching are covered.
     */
    private void submit(String query) {
        ((EditText) search.findViewById(R.id.edtSearch)).setText(query);
        search.findViewById(R.id.btnSearch).performClick();
    }

    private View noItem() {
        return search.findViewById(R.id.txtNoSearchItem);
    }

    @Test
    public void eachQueryShowsOnlyItsOwnMatches() {
        openSearch();
        submit("news");
        // Waits for exactly six rows; the names below must then appear in this order, row 0 to row
        // 5.
        waitUntil(() -> count(list) == 6);
        final String[] news = {"World News 24", "City News", "News Live Talk", "Tech News", "Regional News", "Breaking News HD"};
        for (int i = 0; i < news.length; i++) {
            assertEquals(news[i], text(list, i, R.id.txtChannelName));
        }
        ((EditText) search.findViewById(R.id.edtSearch)).setText("music");
        ((EditText) search.findViewById(R.id.edtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Straight after the new search the list is empty, so the old "news" rows are cleared
        // first and not mixed with the "music" result that arrives later.
        assertEquals(0, count(list));
        waitUntil(() -> count(list) == 1);
        assertEquals("Music Hits", text(list, 0, R.id.txtChannelName));
    }

    @Test
    public void blankNoMatchAndOfflineQueries() {
        openSearch();
        submit("music");
        waitUntil(() -> count(list) == 1);
        // A blank query never shows the progress spinner, and after settling the one "music" row
        // is still there, so blank text does not start a search.
        submit("   ");
        assertEquals(View.GONE, search.findViewById(R.id.progressSearch).getVisibility());
        settle();
        assertEquals(1, count(list));

        // With no match, the placeholder shows the no_channel_match text and the list is hidden
        // and empty.
        submit("zzz");
        waitUntil(() -> noItem().getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.no_channel_match), text(search, R.id.txtNoSearchItem));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, count(list));

        // Offline, the placeholder is still hidden right after submitting and only shows
        // no_internet_text after waiting.
        setOnline(false);
        serverOutOfReach();
        submit("news");
        assertEquals(View.GONE, noItem().getVisibility());
        waitUntil(() -> noItem().getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.no_internet_text), text(search, R.id.txtNoSearchItem));
    }

    @Test
    public void tappedResultOpensItsDetailsAndTheReturnedCountsUpdateItsRow() {
        openSearch();
        submit("news");
        // Row 3 is "Tech News" (see the order in the first test), showing 99 before the tap.
        assertEquals("99", text(list, 3, R.id.txtCategoryCount));
        row(list, 3).performClick();
        final ChannelDetailsActivity details = follow(search, ChannelDetailsActivity.class);
        assertEquals("Tech News", text(details, R.id.txtChannelName));
        // The result says channel 9 now has 7 links in total. Row 3, the channel just opened,
        // changes from 99 to "7", while row 0 keeps its 150, so only the matching row is updated.
        shadowOf(search).receiveResult(details.getIntent(), Activity.RESULT_OK, new Intent().putExtra("key.CHANNEL_ID", 9)
                .putExtra("key.TOTAL_LINK_COUNT", 7).putExtra("key.LINK1_LABEL", 3).putExtra("key.LINK2_LABEL", 4));
        waitUntil(() -> "7".equals(text(list, 3, R.id.txtCategoryCount)));
        assertEquals("150", text(list, 0, R.id.txtCategoryCount));
    }
}
