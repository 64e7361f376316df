/*
 * Reads four data fields, downloads the image when one is named, and has NotificationHelper build
 * either the picture form or, when there is no image or the download yields null, the plain form.
 * Any exception is caught and logged, so a bad message produces no notification rather than a
 * crash.
 */
package tj.muhammadali.online_tv_11.fcm;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import tj.muhammadali.online_tv_11.utils.SessionManager;
import tj.muhammadali.online_tv_11.utils.Utils;

/**
 * Shows each data message ("title", "message", optional "image" and "link") as a notification,
 * unless notifications are turned off in the settings.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            // The switch is checked before any download, so turned-off notifications cost no
            // network traffic.
            if (!new SessionManager(this).isNotificationOn()) {
                return;
            }
            // An absent key reads as null from the map; title, message and link are passed on
            // without checks.
            Map<String, String> data = remoteMessage.getData();
            String title = data.get("title");
            String message = data.get("message");
            String image = data.get("image");
            String link = data.get("link");

            NotificationHelper helper = new NotificationHelper(this);
            // This runs on a worker thread, so the picture can be downloaded here.
            Bitmap bitmap = TextUtils.isEmpty(image) ? null : Utils.getBitmapFromURL(image);
            NotificationCompat.Builder builder;
            // A failed download falls back to the plain form, so the text still arrives.
            if (bitmap != null) {
                builder = helper.getNotificationBackgroundWithImage(title, message, bitmap, link);
            } else {
                builder = helper.getNotificationBackground(title, message, link);
            }
            // A new id per message, so one notification does not replace another.
            helper.notify((int) System.currentTimeMillis(), builder);
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }
}
