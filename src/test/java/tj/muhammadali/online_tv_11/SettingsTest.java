/*
 * Tests the settings tab (index 3) and the favourites tab (index 2) of the main screen with a
 * logged-in session. It covers switches kept in SessionManager and restored on a new tab, the RTL
 * restart dialog, account rows that depend on the settings loaded online, the logout dialog, the
 * About and Privacy web text, the rate, share and picture-in-picture guide intents, and the
 * favourites list. home(tab) must run first, because it sets main and session. answer finds a
 * dialog button by its label through the recursive click search.
 */
package tj.muhammadali.online_tv_11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.gdacciaro.iOSDialog.iOSDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tj.muhammadali.online_tv_11.activities.AboutUsActivity;
import tj.muhammadali.online_tv_11.activities.ChannelDetailsActivity;
import tj.muhammadali.online_tv_11.activities.LoginActivity;
import tj.muhammadali.online_tv_11.activities.MainActivity;
import tj.muhammadali.online_tv_11.activities.PrivacyPolicyActivity;
import tj.muhammadali.online_tv_11.databases.DatabaseHelper;
import tj.muhammadali.online_tv_11.models.Channel;
import tj.muhammadali.online_tv_11.utils.SessionManager;
import tj.muhammadali.online_tv_11.utils.Utils;

public class SettingsTest extends AppTestBase {

    /**
     * Set by home. A second home call replaces both, as the account-rows test does when it
     * switches from offline to online.
     */
    private MainActivity main;
    private SessionManager session;

    /** Starts the app logged in and opens the given home tab. */
    private void home(int tab) {
        session = new SessionManager(app);
        session.setLogin(true);
        main = launch(MainActivity.class);
        select(tab);
    }

    private void select(int tab) {
        ((BottomNavigationBar) main.findViewById(R.id.bottomNavigationBar)).selectTab(tab);
        // Running the main looper's queued work lets anything the tab switch posts finish before
        // the test reads the tab's views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }

    private boolean checked(int id) {
        return ((Checkable) main.findViewById(id)).isChecked();
    }

    /** Waits for the iOS-style dialog and taps its button with this label. */
    private void answer(int label) {
        // The latest dialog must be an iOSDialog and still showing, so a dialog dismissed earlier
        // in the same test is not answered again.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof iOSDialog && ShadowDialog.getLatestDialog().isShowing());
        // Fails if no TextView in the dialog has exactly this label, or if tapping it reaches no
        // click listener.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(label)));
    }

    /**
     * Depth-first search in child order. A matching TextView returns its performClick result, so a
     * match with no listener gives false and the search goes on through the later siblings.
     */
    private static boolean click(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    private static String webText(AppCompatActivity screen) {
        // Reads the HTML last passed to loadDataWithBaseURL on the screen's txtDescription
        // WebView.
        return shadowOf((WebView) screen.findViewById(R.id.txtDescription)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void rowTapsKeepTheSwitchesInTheSessionAndANewTabRestoresThem() {
        // With picture-in-picture reported as supported, the PIP error row stays GONE (asserted at
        // the end). The intents test turns it off and expects that row to be visible.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        home(3);
        assertTrue(checked(R.id.notificationOnOff));
        // Tapping the rows, not the switches, flips the values: notifications go from on to off,
        // and PIP goes on.
        tap(R.id.layoutNotification);
        tap(R.id.layoutPIPMode);
        assertFalse(session.isNotificationOn());
        assertTrue(session.isPIPOn());

        // Leaving for tab 0 and coming back shows the switches read again from the session.
        select(0);
        select(3);
        assertFalse(checked(R.id.notificationOnOff));
        assertTrue(checked(R.id.pipOnOff));
        assertEquals(View.GONE, main.findViewById(R.id.layoutPIPError).getVisibility());
    }

    @Test
    public void rtlTakesEffectOnTheScreenThatTheRestartDialogReopens() {
        home(3);
        tap(R.id.layoutRTL);
        assertTrue(session.isRTLOn());
        // The session already holds RTL, but the current window stays left-to-right; only the main
        // screen reopened by the dialog's OK button is laid out right-to-left.
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getWindow().getDecorView().getLayoutDirection());

        answer(R.string.ok);
        final MainActivity again = follow(main, MainActivity.class);
        assertEquals(View.LAYOUT_DIRECTION_RTL, again.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void accountRowsAreShownOnlyWhenTheSettingsMakeLoginMandatory() {
        // Offline no settings are loaded and both account rows are GONE. Online the loaded
        // settings have mandatory login set to 1 (see SplashTest), and both rows are VISIBLE.
        setOnline(false);
        home(3);
        assertEquals(View.GONE, main.findViewById(R.id.layoutChangePassword).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutLogout).getVisibility());

        setOnline(true);
        home(3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutChangePassword).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLogout).getVisibility());
    }

    @Test
    public void logoutAsksFirstAndYesClearsTheSessionAndOpensLogin() {
        home(3);
        // Set to 2 so the reset to 0 by the confirmed logout can be seen. Answering No must leave
        // this value, the session and the login untouched, with the dialog closed.
        Utils.CHANNELS_ADS = 2;
        tap(R.id.layoutLogout);
        answer(R.string.no);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(session.isLoggedIn());

        tap(R.id.layoutLogout);
        answer(R.string.yes);
        follow(main, LoginActivity.class);
        assertFalse(session.isLoggedIn());
        assertEquals(0, Utils.CHANNELS_ADS);
    }

    @Test
    public void aboutAndPrivacyShowTheirText() {
        home(3);
        tap(R.id.layoutAbout);
        final AboutUsActivity about = follow(main, AboutUsActivity.class);
        // The About page text has to hold the app title, the version line and the team credit.
        assertTrue(webText(about).contains("<h3>Online TV</h3><p>Version 0.0.0.0.1.7</p>"));
        assertTrue(webText(about).contains("© Online TV Team"));

        tap(R.id.layoutPrivacyPolicy);
        final PrivacyPolicyActivity privacy = follow(main, PrivacyPolicyActivity.class);
        assertTrue(webText(privacy).contains("<body ><h3>Privacy policy</h3>"));
    }

    @Test
    public void rateShareAndThePipGuideFireTheirIntents() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, false);
        home(3);
        tap(R.id.layoutRateApp);
        // Rating opens a market: URI built from the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(main).getNextStartedActivity().getData());

        tap(R.id.layoutShare);
        final Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Watch on Online TV\n\nWatch live TV channels on your phone with this app.\n\n"
                + "https://play.google.com/store/apps/details?id=" + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        // Without picture-in-picture support the error row is visible, and tapping it opens the
        // guide page.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPIPError).getVisibility());
        tap(R.id.layoutPIPError);
        assertEquals("https://developer.android.com/guide/topics/ui/picture-in-picture#best",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void favouritesShowThePlaceholderWhenNoneAndListStoredOnesNewestFirst() {
        home(2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_no_favorite).getVisibility());

        final DatabaseHelper db = new DatabaseHelper(app);
        // World News 24 is added first and Sports Arena second, so with newest first Sports Arena
        // must be row 0.
        db.addToFavorite(new Channel("News", "1", "World News 24", "Streaming", "", "channel1.png",
                "http://127.0.0.1/a.m3u8", "", "<p>World</p>", "HD", "SD", 120, 30, 150));
        db.addToFavorite(new Channel("Sports", "19", "Sports Arena", "Streaming", "", "channel19.png",
                "http://127.0.0.1/b.m3u8", "", "<p>Sports</p>", "HD", "SD", 95, 15, 110));
        // Switching away and back makes the tab reload the favourites. The placeholder then
        // becomes INVISIBLE, not GONE.
        select(3);
        select(2);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lyt_no_favorite).getVisibility());
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The view holder is null until the row has been laid out, so the test waits for it.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        final View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sports Arena", ((TextView) first.findViewById(R.id.txtChannelName)).getText().toString());

        first.findViewById(R.id.layoutParent).performClick();
        final ChannelDetailsActivity details = follow(main, ChannelDetailsActivity.class);
        // The details screen receives the whole Channel under key.CHANNEL_OBJ; 19 is the id given
        // to Sports Arena above.
        assertEquals("19", ((Channel) details.getIntent().getSerializableExtra("key.CHANNEL_OBJ")).getChannel_id());
    }
}
