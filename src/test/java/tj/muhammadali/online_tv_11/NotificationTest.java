/*
 * Delivers data messages straight to MyFirebaseMessagingService and reads back what it posts to
 * Robolectric's notification manager. The tests cover the title and text, the intent a tap opens,
 * the session's notification switch, and a message with a link and an image that fails to load.
 */
package tj.muhammadali.online_tv_11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import tj.muhammadali.online_tv_11.activities.MainActivity;
import tj.muhammadali.online_tv_11.fcm.MyFirebaseMessagingService;
import tj.muhammadali.online_tv_11.utils.SessionManager;

public class NotificationTest extends AppTestBase {

    /** Delivers a data message of key/value pairs to the app's messaging service. */
    private List<Notification> deliver(String... pairs) {
        final Bundle data = new Bundle();
        // Pairs alternate key and value, so an odd count of arguments throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        // The service is created and called directly, with a RemoteMessage built from the bundle,
        // so no messaging backend is involved.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        // Returns every notification posted in the test, so a size check counts all deliveries so
        // far.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static Intent opens(Notification notification) {
        // The content intent must be one that starts an activity, and getSavedIntent gives the
        // intent it wraps.
        assertTrue(shadowOf(notification.contentIntent).isActivity());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aMessageIsPostedWithItsTitleAndTextAndOpensTheApp() {
        final List<Notification> posted = deliver("title", "New channel", "message", "Sports Arena is live");
        assertEquals(1, posted.size());
        assertEquals("New channel", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sports Arena is live", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), opens(posted.get(0)).getComponent().getClassName());
    }

    @Test
    public void nothingIsPostedWhileNotificationsAreOff() {
        // The switch is turned off in the session before delivery, so the service posts nothing.
        new SessionManager(app).setOnOffNotification(false);
        assertEquals(0, deliver("title", "New channel", "message", "Sports Arena is live").size());
    }

    @Test
    public void aLinkIsOpenedInsteadOfTheAppAndAPictureThatFailsToLoadIsLeftOut() {
        // The image path is one the test server does not serve, so the picture fails and the
        // notification is posted with its text alone.
        final List<Notification> posted = deliver("title", "Schedule", "message", "See the new schedule",
                "link", "https://example.com/schedule", "image", server.baseUrl() + "images/missing.png");
        assertEquals(1, posted.size());
        assertEquals("See the new schedule", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        final Intent link = opens(posted.get(0));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link becomes an ACTION_VIEW intent in place of the one that opens the app.
        assertEquals("https://example.com/schedule", link.getDataString());
    }
}
