/*
 * Tests where the splash screen leads. Online, it saves the fetched settings and goes on to login
 * or to main, depending on the session's login flag. Offline, it opens main after about three
 * seconds with no settings saved. Leaving the splash before the delay ends opens nothing.
 */
package tj.muhammadali.online_tv_11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import tj.muhammadali.online_tv_11.activities.LoginActivity;
import tj.muhammadali.online_tv_11.activities.MainActivity;
import tj.muhammadali.online_tv_11.activities.SplashActivity;
import tj.muhammadali.online_tv_11.utils.SessionManager;

public class SplashTest extends AppTestBase {

    @Test
    public void savesTheSettingsAndOpensLoginWhileNobodyIsLoggedIn() {
        launch(LoginActivity.class);
        // Reaching login online leaves a settings model in the session with mandatory login set to
        // 1.
        assertEquals(1, new SessionManager(app).getSettingModel().getApp_mandatory_login());
    }

    @Test
    public void opensMainWhenTheUserIsLoggedIn() {
        new SessionManager(app).setLogin(true);
        launch(MainActivity.class);
    }

    @Test
    public void offlineOpensMainAfterThreeSecondsWithoutSettings() {
        setOnline(false);
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started at 2900 ms, but something has by 3100 ms, so the offline delay falls
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // peek leaves the started intent queued, so follow can still take it.
        assertNotNull(shadowOf(splash).peekNextStartedActivity());
        follow(splash, MainActivity.class);
        assertNull(new SessionManager(app).getSettingModel());
    }

    @Test
    public void splashLeftBeforeItsDelayOpensNothing() {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Waiting until the settings are saved leaves only the delay pending. Going back and
        // destroying the splash must then stop main or login from opening even after 3100 ms.
        waitUntil(() -> new SessionManager(app).getSettingModel() != null);
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
