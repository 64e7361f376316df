/*
 * Two ways of opening an activity by its class: one that replaces the whole task, and one pushed
 * on top of the calling activity.
 */
package tj.muhammadali.online_tv_11.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Screens {

    /**
     * Starts the screen on a cleared task, so back does not return to the screens before it. NEW_TASK
     * also lets a context that is not an activity start it.
     */
    public static void showClearTopScreen(Context context, Class<?> screen) {
        final Intent intent = new Intent(context, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void showCustomScreen(Activity activity, Class<?> screen) {
        // The calling activity stays on the back stack, so back returns to it.
        activity.startActivity(new Intent(activity, screen));
    }
}
