/*
 * Drives ChannelDetailsActivity opened from a row of the home screen's latest list. It checks the
 * shown fields, the banner and the pulse drawing, a favourite toggle stored through
 * DatabaseHelper, sharing, the link buttons with and without the external player package
 * installed, and the result intent that carries link counts back. PlayersTest reuses the static
 * helpers home, openDetails, back and text. back must be given the activity that started the
 * child, because it replays the child's result into that parent itself.
 */
package tj.muhammadali.online_tv_11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gdacciaro.iOSDialog.iOSDialog;
import com.yandex.mobile.ads.banner.BannerAdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tj.muhammadali.online_tv_11.activities.ChannelDetailsActivity;
import tj.muhammadali.online_tv_11.activities.EmbeddedVideoPlayerActivity;
import tj.muhammadali.online_tv_11.activities.MainActivity;
import tj.muhammadali.online_tv_11.databases.DatabaseHelper;
import tj.muhammadali.online_tv_11.utils.SessionManager;

public class ChannelDetailsTest extends AppTestBase {

    /**
     * Sets the session's login flag before the launch, so MainActivity starts for a logged-in
     * user.
     */
    static MainActivity home() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        return launch(MainActivity.class);
    }

    /** The row of the channel in the home screen's latest list, which shows channels 24 down to 10. */
    static View row(MainActivity main, int channelId) {
        final RecyclerView list = main.findViewById(R.id.recyclerViewHome);
        // The list is newest first, so channel 24 sits at position 0 and channel 12 at 24 - 12 =
        // 12. Ids below 10 need the second page, which the wait below lets load.
        final int position = 24 - channelId;
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // RecyclerView binds holders only for laid-out rows, so the row is scrolled to first, and
        // the holder lookup returns null until the layout has happened.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the channel's row on the home screen and opens the details it starts. */
    static ChannelDetailsActivity openDetails(MainActivity main, int channelId) {
        row(main, channelId).performClick();
        return follow(main, ChannelDetailsActivity.class);
    }

    /** Presses back on the child and hands its result to the parent that started it. */
    static Intent back(Activity parent, Activity child) {
        child.onBackPressed();
        // Asserts that back finished the child, so the result code and intent read below are
        // final.
        assertTrue(child.isFinishing());
        final Intent result = shadowOf(child).getResultIntent();
        // Robolectric does not pass results between activities, so the child's result is replayed
        // into the parent's onActivityResult under the child's starting intent. The returned
        // intent is null when the child set none.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result);
        return result;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(ImageView view) {
        // Compares drawables by the resource id they were inflated from, so icon checks need no
        // bitmap comparison.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheChannelWithBannerAndPulsingImage() {
        final ChannelDetailsActivity details = openDetails(home(), 24);
        assertEquals("Cinema Stream", text(details, R.id.txtChannelName));
        assertEquals("Movies", text(details, R.id.txtCategory));
        // Channel 24's total link count, which the home list also shows as 51 on row 0.
        assertEquals("51", text(details, R.id.txtTotalLinkCount));
        final WebView description = details.findViewById(R.id.txtDescription);
        // The description is loaded into a WebView as HTML, so it is read back from the last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("movies channel number 24"));
        final LinearLayout ads = details.findViewById(R.id.adsBottomView);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof BannerAdView);

        final View ripple = details.findViewById(R.id.ripplePulse);
        // A one-element array lets the anonymous Canvas below increase a count that the test can
        // then read.
        final int[] rings = {0};
        // This Canvas subclass counts drawCircle calls and renders nothing; the bitmap only gives
        // it bounds.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 220, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                rings[0]++;
            }
        };
        ripple.draw(canvas);
        // One draw pass of the pulse view draws three circles.
        assertEquals(3, rings[0]);
    }

    @Test
    public void favouriteButtonStoresAndRemovesTheChannelAndTheListHeartFollows() {
        final MainActivity main = home();
        final DatabaseHelper db = new DatabaseHelper(app);
        // Pass 0 adds the favourite and pass 1 removes it. Pass 1 opens a fresh details screen for
        // the same channel and relies on the state pass 0 stored.
        for (int pass = 0; pass < 2; pass++) {
            final boolean adding = pass == 0;
            final ChannelDetailsActivity details = openDetails(main, 23);
            final ImageView fav = details.findViewById(R.id.imgFav);
            assertEquals(adding ? R.drawable.ic_favorite_outline_white : R.drawable.ic_favorite_white, icon(fav));
            fav.performClick();
            assertEquals(adding ? R.drawable.ic_favorite_white : R.drawable.ic_favorite_outline_white, icon(fav));
            // The stored favourite is looked up by the channel id as a string, and one record
            // exists only after adding.
            assertEquals(adding ? 1 : 0, db.getFavoriteRecord("23").size());
            // Returns to main through back, and the heart on home row 1 (channel 23) must then
            // follow. The check waits because the row updates later.
            back(main, details);
            final int expected = adding ? R.drawable.ic_favorite_white : R.drawable.ic_favorite_outline_white;
            waitUntil(() -> icon(row(main, 23).findViewById(R.id.imgFavOnOff)) == expected);
        }
    }

    @Test
    public void shareSendsTheChannelTitle() {
        final ChannelDetailsActivity details = openDetails(home(), 21);
        // clickMenuItem returns true only when the activity handled the share item.
        assertTrue(shadowOf(details).clickMenuItem(R.id.share));
        final Intent sent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Channel 21 is Music Hits, and the shared text starts with the app's phrase and that
        // title on one line.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Watch on Online TV - Music Hits\n"));
    }

    @Test
    public void linkButtonsAskToInstallMxPlayerWhenItIsMissing() {
        final MainActivity main = home();
        final ChannelDetailsActivity details = openDetails(main, 24);
        // Channel 24 is a stream channel, and its row of links for the external player shows.
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutMxPlayer).getVisibility());
        details.findViewById(R.id.btnLink2).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // With the player package missing, a link tap shows an iOSDialog and starts no activity.
        assertTrue(dialog instanceof iOSDialog && dialog.isShowing());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void installedMxPlayerGetsTheChosenLinkAndOnlyStreamsOfferIt() {
        // The package is added to Robolectric's package manager before home launches, so the
        // details screen finds it installed.
        final PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.ad";
        shadowOf(app.getPackageManager()).installPackage(mx);
        final MainActivity main = home();
        final ChannelDetailsActivity details = openDetails(main, 24);
        details.findViewById(R.id.btnLink2).performClick();
        final Intent played = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals("com.mxtech.videoplayer.ad", played.getPackage());
        // Link 2 of channel 24 goes straight to that package as an ACTION_VIEW intent, with no
        // dialog.
        assertEquals(Uri.parse(server.baseUrl() + "streams/movie2b.m3u8"), played.getData());
        assertNull(ShadowDialog.getLatestDialog());
        back(main, details);

        // Channel 23 opens the embedded player, and its details hide the external-player row.
        assertEquals(View.GONE, openDetails(main, 23).findViewById(R.id.layoutMxPlayer).getVisibility());
    }

    @Test
    public void backHandsTheCountsAPlayerReturnedToTheList() {
        final MainActivity main = home();
        final ChannelDetailsActivity details = openDetails(main, 23);
        details.findViewById(R.id.imgChannel).performClick();
        final Activity player = follow(details, EmbeddedVideoPlayerActivity.class);
        // Channel 23 showed 54 before. The player reports one more view and shows 55 once the
        // server answers.
        waitUntil(() -> text(player, R.id.txtLinkCount).equals("55"));
        back(details, player);
        // Back from the player hands the new count to the details screen.
        waitUntil(() -> text(details, R.id.txtTotalLinkCount).equals("55"));

        final Intent result = back(main, details);
        // The result carries the total, which is the sum of the per-link counts (49 + 6 = 55),
        // together with the channel id, so main can update only that row.
        assertEquals(55, result.getIntExtra("key.TOTAL_LINK_COUNT", 0));
        assertEquals(49, result.getIntExtra("key.LINK1_LABEL", 0));
        assertEquals(6, result.getIntExtra("key.LINK2_LABEL", 0));
        assertEquals(23, result.getIntExtra("key.CHANNEL_ID", 0));
        waitUntil(() -> ((TextView) row(main, 23).findViewById(R.id.txtCategoryCount)).getText().toString().equals("55"));
    }

    @Test
    public void offlineTapOnTheImageOpensNoPlayer() {
        final ChannelDetailsActivity details = openDetails(home(), 23);
        // Going offline after the details have opened makes the image tap show a toast and start
        // no player, and the details screen stays open.
        setOnline(false);
        details.findViewById(R.id.imgChannel).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals(details.getString(R.string.network_required), ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());
    }
}
