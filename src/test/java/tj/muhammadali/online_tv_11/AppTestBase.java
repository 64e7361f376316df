/*
 * Gives every test a fresh host: before each test it starts the API server, points RestAdapter at
 * it through a system property, marks the device online and zeroes three static counters in Utils,
 * which would otherwise carry over between tests in the same JVM; after each test it stops the
 * server. The static helpers let tests move through the app as a user would, polling the main
 * looper while network replies arrive on other threads.
 */
package tj.muhammadali.online_tv_11;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import tj.muhammadali.online_tv_11.activities.SplashActivity;
import tj.muhammadali.online_tv_11.rests.RestAdapter;
import tj.muhammadali.online_tv_11.utils.Utils;

/**
 * Runs the app as its host would: the API stand-in on a free local port, the device online, and
 * screens followed from the one that started them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;
    protected Application app;

    @Before
    public void startHost() {
        server = ApiServer.start(0);
        System.setProperty(RestAdapter.BASE_URL_PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        setOnline(true);
        Utils.LAUNCHED_AD = 0;
        Utils.CHANNELS_ADS = 0;
        Utils.VIDEO_SCREEN_CLOSE_AD = 0;
    }

    @After
    public void stopHost() {
        server.stop();
    }

    public static void setOnline(boolean online) {
        final ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        final NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            // Online means a network with Wi-Fi transport; offline attaches capabilities with no
            // transport at all.
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        // Attaches the capabilities to the active network, which is what a connectivity check
        // reading that network's capabilities sees.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Runs the main looper (and its clock) until the condition holds, while requests answer. */
    public static void waitUntil(BooleanSupplier condition) {
        // A 15-second wall-clock limit, so a condition that never holds fails the test instead of
        // hanging it.
        final long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Advances the paused main looper's clock by 50 ms, running the posted and delayed
            // tasks that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // A real sleep gives background threads, such as network calls, time to post their
                // results to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the screen that the given one started last, and checks that it is the expected one. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is followed
        // only once.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // Built from the very intent so its extras reach the new screen; setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Starts the app at its launcher and follows it past the splash. */
    public static <T extends Activity> T launch(Class<T> expected) {
        // A new splash is built on every call, so each launch passes through it.
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), expected);
    }
}
