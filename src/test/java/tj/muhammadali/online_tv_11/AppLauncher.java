/*
 * Runs the app as a single Robolectric test with native graphics, so views really render: it
 * starts SplashActivity, waits for it to start its next activity, builds that activity from the
 * same intent and saves a PNG of each screen under target/screens. Which screen follows depends on
 * the session, so the class is read from the intent's component rather than assumed.
 */
package tj.muhammadali.online_tv_11;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tj.muhammadali.online_tv_11.activities.LoginActivity;
import tj.muhammadali.online_tv_11.activities.MainActivity;
import tj.muhammadali.online_tv_11.activities.SplashActivity;

/**
 * The start command's host (README): starts the API stand-in, launches SplashActivity, lets the
 * splash run out, follows the app to the screen it opens and writes a PNG of each screen to
 * target/screens. Not part of the test command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws IOException {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        picture(splash, "1-splash");
        final Intent[] next = new Intent[1];
        // Polls because the splash starts its next screen later through the looper; the
        // one-element array lets the lambda hand the intent out.
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        final Class<? extends Activity> screen = next[0].getComponent().getClassName().equals(LoginActivity.class.getName())
                ? LoginActivity.class : MainActivity.class;
        picture(Robolectric.buildActivity(screen, next[0]).setup().get(), "2-" + screen.getSimpleName());
    }

    private static void picture(Activity activity, String name) throws IOException {
        final View root = activity.getWindow().getDecorView();
        // A view that has not been laid out has size 0, and createBitmap rejects zero dimensions,
        // hence the minimum of 1.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use, relative to the working directory of the run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " -> " + file.getAbsolutePath());
    }
}
