/*
 * Builds and posts push notifications whose tap either reopens MainActivity or opens a link. The
 * constructor registers two notification channels. Each builder method prepares a tap action and
 * returns an unbuilt NotificationCompat.Builder on the first channel. notify() builds that builder
 * and posts it. The system NotificationManager is fetched once and cached, and each builder call
 * overwrites the shared pendingIntent field.
 */
package tj.muhammadali.online_tv_11.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.util.Date;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.activities.MainActivity;

class NotificationHelper extends ContextWrapper {

    private static final String CHANNEL_ONE_NAME = "Channel One";
    private static final String CHANNEL_ONE_ID = "com.bytesbee.mystreaming.notification.ONE";
    private static final String CHANNEL_TWO_NAME = "Channel Two";
    private static final String CHANNEL_TWO_ID = "com.bytesbee.mystreaming.notification.TWO";
    /**
     * Null until getManager() first runs, then reused for every later call.
     */
    private NotificationManager notifManager;
    /**
     * Holds the tap action of the most recently prepared notification; each builder call replaces
     * it.
     */
    private PendingIntent pendingIntent;

    /**
     * Channels are registered here, so builders can use CHANNEL_ONE_ID as soon as the helper
     * exists.
     */
    public NotificationHelper(Context base) {
        super(base);
        createChannels();
    }

    private void createChannels() {
        // create android channel
        NotificationChannel androidChannel = new NotificationChannel(CHANNEL_ONE_ID,
                CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
        // Sets whether notifications posted to this channel should display notification lights
        androidChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this channel
        androidChannel.setLightColor(Color.RED);
        // Lets notifications on this channel show a launcher badge and their full content on the
        // lock screen.
        androidChannel.setShowBadge(true);
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManager().createNotificationChannel(androidChannel);

        // create android channel
        NotificationChannel messageChannel = new NotificationChannel(CHANNEL_TWO_ID,
                CHANNEL_TWO_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        // Sets whether notifications posted to this channel should display notification lights
        messageChannel.enableLights(false);
        // Sets whether notification posted to this channel should vibrate.
        messageChannel.enableVibration(true);
        // Sets the notification light color for notifications posted to this channel
        messageChannel.setLightColor(Color.RED);
        // Unlike channel one, this channel gives no badge.
        messageChannel.setShowBadge(false);
        messageChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManager().createNotificationChannel(messageChannel);
    }

    /**
     * Adds a big-picture style to the same notification that getNotificationBackground builds, so
     * the bitmap appears when the notification is expanded.
     */
    public NotificationCompat.Builder getNotificationBackgroundWithImage
            (String title, String message, Bitmap bitmap, String url) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // The "" concatenation flattens the Spanned text to a plain String, so markup such as
        // "<b>Hi</b>" shows as "Hi" without bold.
        bigPictureStyle.setSummaryText("" + Html.fromHtml(message));
        bigPictureStyle.bigPicture(bitmap);
        // Clears the large icon while the notification is expanded, leaving the picture as the
        // only image.
        bigPictureStyle.bigLargeIcon(null);


        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE applies from API 23 (M) on; older devices get FLAG_UPDATE_CURRENT
        // instead.
        int flags = PendingIntent.FLAG_IMMUTABLE;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // A null or empty url opens the app; anything else goes to whatever handles ACTION_VIEW
        // for that URI.
        if (TextUtils.isEmpty(url))
            pendingIntent = PendingIntent.getActivity(this, 123, intent, flags);
        else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Both branches use request code 123, so the two PendingIntents are told apart only by
            // their intents (component versus action and data).
            pendingIntent = PendingIntent.getActivity(this, 123, browserIntent, flags);
        }

        // The builder is returned unbuilt, so callers can change it before passing it to notify().
        return new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                .setContentTitle(title)
                .setPriority(Notification.PRIORITY_HIGH)
                .setWhen(new Date().getTime())
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setStyle(bigPictureStyle)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true);
    }

    /**
     * Follows the same steps as the image variant, but gives a plain text notification with no
     * style.
     */
    public NotificationCompat.Builder getNotificationBackground
            (String title, String message, String url) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_IMMUTABLE;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        if (TextUtils.isEmpty(url))
            pendingIntent = PendingIntent.getActivity(this, 123, intent, flags);
        else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            pendingIntent = PendingIntent.getActivity(this, 123, browserIntent, flags);
        }

        return new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                .setContentTitle(title)
                .setPriority(Notification.PRIORITY_HIGH)
                .setWhen(new Date().getTime())
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true);
    }

    /**
     * Posting again with an id that is already showing replaces that notification.
     */
    public void notify(int id, NotificationCompat.Builder notification) {
        getManager().notify(id, notification.build());
    }

    /**
     * Fetches the service lazily because createChannels() calls this from the constructor, after
     * super(base) has set the base context.
     */
    private NotificationManager getManager() {
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notifManager;
    }
}
