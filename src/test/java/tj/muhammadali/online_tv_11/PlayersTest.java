/*
 * Tests the three players that a details screen opens from its image: the Exo player for streams,
 * the YouTube player and the embedded web player. Each test checks which link the player loads,
 * the view count it reports, and the counts it hands back through back to the details screen.
 * serveWav starts a local HttpServer, kept in media and stopped after each test, so the Exo player
 * has real audio to play. openExoOn catches the intent the details screen would start and swaps in
 * that audio URL.
 */
package tj.muhammadali.online_tv_11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tj.muhammadali.online_tv_11.ChannelDetailsTest.back;
import static tj.muhammadali.online_tv_11.ChannelDetailsTest.home;
import static tj.muhammadali.online_tv_11.ChannelDetailsTest.openDetails;
import static tj.muhammadali.online_tv_11.ChannelDetailsTest.text;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.youtube.player.YouTubePlayerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import tj.muhammadali.online_tv_11.activities.ChannelDetailsActivity;
import tj.muhammadali.online_tv_11.activities.EmbeddedVideoPlayerActivity;
import tj.muhammadali.online_tv_11.activities.ExoVideoPlayerActivity;
import tj.muhammadali.online_tv_11.activities.MainActivity;
import tj.muhammadali.online_tv_11.activities.YoutubePlayerActivity;
import tj.muhammadali.online_tv_11.models.Channel;
import tj.muhammadali.online_tv_11.models.Setting;
import tj.muhammadali.online_tv_11.rests.RestAdapter;
import tj.muhammadali.online_tv_11.utils.SessionManager;

public class PlayersTest extends AppTestBase {

    /**
     * Null unless the test served a WAV file, which is why stopMedia checks it first.
     */
    private HttpServer media;

    @After
    public void stopMedia() {
        if (media != null) {
            media.stop(0);
        }
    }

    /** Serves 30 s of 8 kHz 16-bit mono silence as a WAV file and returns its URL. */
    private String serveWav() throws IOException {
        // 8000 samples a second × 2 bytes × 30 s = 480000 bytes of zeros.
        final int dataSize = 8000 * 2 * 30;
        // A 44-byte header comes before the samples, and the fields are little-endian as WAV
        // requires.
        final ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + data, the file length minus 8. The 16-byte fmt chunk gives PCM
        // (1), one channel, 8000 Hz, 16000 bytes a second (8000 × 2), a block of 2 bytes and 16
        // bits.
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataSize);
        // Port 0 takes any free port, which is read back for the URL.
        media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same bytes, sent with their full length.
        media.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, wav.capacity());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(wav.array());
            }
        });
        media.start();
        return "http://127.0.0.1:" + media.getAddress().getPort() + "/silence.wav";
    }

    private static <T extends Activity> T openPlayer(ChannelDetailsActivity details, Class<T> expected) {
        details.findViewById(R.id.imgChannel).performClick();
        return follow(details, expected);
    }

    /** Opens the player for channel 24 as its details screen asks, with link 1 pointing at url. */
    private ExoVideoPlayerActivity openExoOn(String url) {
        final ChannelDetailsActivity details = openDetails(home(), 24);
        details.findViewById(R.id.imgChannel).performClick();
        // The started intent is taken instead of followed, so the channel's first link can be
        // changed before the player is built.
        final Intent intent = shadowOf(details).getNextStartedActivity();
        final Channel channel = (Channel) intent.getSerializableExtra("key.CHANNEL_OBJ");
        channel.channel_url = url;
        intent.putExtra("key.CHANNEL_OBJ", channel);
        // setup runs the activity through create, start and resume with the edited intent.
        return Robolectric.buildActivity(ExoVideoPlayerActivity.class, intent).setup().get();
    }

    private static Player exo(Activity player) {
        return ((StyledPlayerView) player.findViewById(R.id.exoPlayerView)).getPlayer();
    }

    private static void assertCounts(Intent result, int total, int link1, int link2) {
        assertEquals(total, result.getIntExtra("key.TOTAL_LINK_COUNT", -1));
        assertEquals(link1, result.getIntExtra("key.LINK1_LABEL", -1));
        assertEquals(link2, result.getIntExtra("key.LINK2_LABEL", -1));
    }

    @Test
    public void exoPlayerReportsEachLinkAndReturnsTheCounts() {
        final ChannelDetailsActivity details = openDetails(home(), 24);
        final ExoVideoPlayerActivity player = openPlayer(details, ExoVideoPlayerActivity.class);
        // Opening the player takes channel 24 from 51 to 52.
        waitUntil(() -> text(player, R.id.txtLinkCount).equals("52"));
        // the stand-in answers 404 for its streams
        waitUntil(() -> player.findViewById(R.id.ex_error_player).getVisibility() == View.VISIBLE);
        // With no tracks loaded, the track button opens no dialog fragment.
        player.findViewById(R.id.exo_track_selection_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getSupportFragmentManager().getFragments().isEmpty());

        player.findViewById(R.id.btnLink2).performClick();
        // Link 2 is labelled SD, and the player's item is switched to its URL.
        assertEquals("Now playing: SD", text(player, R.id.lblLinkPlaying));
        assertEquals(server.baseUrl() + "streams/movie2b.m3u8",
                exo(player).getCurrentMediaItem().localConfiguration.uri.toString());
        waitUntil(() -> text(player, R.id.txtLinkCount).equals("53"));
        player.findViewById(R.id.btnLink2).performClick();
        // A second tap on the playing link only shows a toast and adds no view, as the final count
        // of 53 confirms.
        assertEquals(player.getString(R.string.strLinkAlreadyPlaying), ShadowToast.getTextOfLatestToast());

        // 53 = 38 + 15.
        assertCounts(back(details, player), 53, 38, 15);
    }

    @Test
    public void exoControlsSeekChangeSpeedAndToggleFullscreen() throws IOException {
        final ExoVideoPlayerActivity player = openExoOn(serveWav());
        final Player exo = exo(player);
        // the silence may play to its end between two looks, so wait for the file's length only
        waitUntil(exo::isCurrentMediaItemSeekable);
        player.findViewById(R.id.exo_pause).performClick();
        assertFalse(exo.getPlayWhenReady());

        // The jump buttons move 10 s: rewind from 4 s stops at 0, and then 0 + 10 + 10 - 10 gives
        // 10000 ms.
        exo.seekTo(4000);
        player.findViewById(R.id.rew).performClick();
        assertEquals(0, exo.getCurrentPosition());
        player.findViewById(R.id.fwd).performClick();
        player.findViewById(R.id.fwd).performClick();
        player.findViewById(R.id.rew).performClick();
        assertEquals(10000, exo.getCurrentPosition());

        player.findViewById(R.id.exo_playback_speed).performClick();
        final ListView speeds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 3 of the speed list is 1.5×.
        speeds.performItemClick(speeds.getAdapter().getView(3, null, speeds), 3, 3);
        assertEquals(1.5f, exo.getPlaybackParameters().speed, 0f);

        final View links = player.findViewById(R.id.layoutBottom);
        // Fullscreen hides the link bar and locks the screen to landscape. A back press first
        // leaves fullscreen and does not finish the player.
        player.findViewById(R.id.fullscreen).performClick();
        assertEquals(View.GONE, links.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        player.onBackPressed();
        assertEquals(View.VISIBLE, links.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, player.getRequestedOrientation());
        assertFalse(player.isFinishing());
    }

    @Test
    public void trackDialogAppliesTheChosenTrackToTheSelector() throws IOException {
        final ExoVideoPlayerActivity player = openExoOn(serveWav());
        final Player exo = exo(player);
        // Waits for the audio track, so the dialog has a section to show.
        waitUntil(() -> !exo.getCurrentTracks().isEmpty());
        player.findViewById(R.id.exo_track_selection_view).performClick();
        waitUntil(() -> trackDialog(player) != null);
        final AlertDialog dialog = trackDialog(player);
        assertTrue(dialog.isShowing());

        // the dialog's one section (audio): its title, then the choices with the track last
        final ViewGroup scroll = dialog.findViewById(androidx.appcompat.R.id.custom);
        final ViewGroup sections = (ViewGroup) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        final TrackSelectionView tracks = (TrackSelectionView) sections.getChildAt(1);
        // The last choice is the track itself, and it is not applied until the positive button.
        tracks.getChildAt(tracks.getChildCount() - 1).performClick();
        assertTrue(exo.getTrackSelectionParameters().overrides.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !dialog.isShowing());
        assertEquals(1, exo.getTrackSelectionParameters().overrides.size());

        // closing the dialog lets the button open another
        player.findViewById(R.id.exo_track_selection_view).performClick();
        waitUntil(() -> trackDialog(player) != null && trackDialog(player) != dialog);
    }

    private static AlertDialog trackDialog(ExoVideoPlayerActivity player) {
        // The dialog fragment is found under the tag "null". A missing fragment gives null, so
        // waits can poll it.
        final DialogFragment shown = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("null");
        return shown == null ? null : (AlertDialog) shown.getDialog();
    }

    @Test
    public void youtubePlayerLoadsTheChannelsVideoAndReportsEachLink() {
        final ChannelDetailsActivity details = openDetails(home(), 21);
        final YoutubePlayerActivity player = openPlayer(details, YoutubePlayerActivity.class);
        final TextView shown = (TextView) ((YouTubePlayerView) player.findViewById(R.id.youtubeView)).getChildAt(0);
        // The first child of YouTubePlayerView shows the id of the video loaded for link 1.
        waitUntil(() -> shown.getText().toString().equals("Xy9Zk2Lm4Np"));
        // Opening takes channel 21 from 85 to 86.
        waitUntil(() -> text(player, R.id.txtLinkCount).equals("86"));
        player.findViewById(R.id.btnLink2).performClick();
        assertEquals("Qr5St7Uv9Wx", shown.getText().toString());
        waitUntil(() -> text(player, R.id.txtLinkCount).equals("87"));
        // 87 = 76 + 11.
        assertCounts(back(details, player), 87, 76, 11);
    }

    @Test
    public void youtubeWithoutDeveloperKeyShowsThePlayerError() {
        final MainActivity main = home();
        final SessionManager session = new SessionManager(app);
        final Setting setting = session.getSettingModel();
        // An empty developer key is saved in the session's settings before the player opens.
        setting.youtube_dev_api = "";
        session.setSettingModel(setting);
        final YoutubePlayerActivity player = openPlayer(openDetails(main, 21), YoutubePlayerActivity.class);
        waitUntil(() -> player.getString(R.string.error_player).equals(ShadowToast.getTextOfLatestToast()));
        player.findViewById(R.id.btnLink2).performClick();
        // With no player ready, link 2 loads nothing into the view.
        assertEquals("", ((TextView) ((ViewGroup) player.findViewById(R.id.youtubeView)).getChildAt(0)).getText().toString());
    }

    @Test
    public void embeddedPlayerLoadsEachLinkInTheWebView() {
        final ChannelDetailsActivity details = openDetails(home(), 12);
        final EmbeddedVideoPlayerActivity player = openPlayer(details, EmbeddedVideoPlayerActivity.class);
        final WebView web = player.findViewById(R.id.embeddedWebView);
        // Link 1 of channel 12 is loaded as the web view's URL.
        assertEquals(server.baseUrl() + "embed/news12.html", shadowOf(web).getLastLoadedUrl());
        waitUntil(() -> text(player, R.id.txtLinkCount).equals("38"));
        player.findViewById(R.id.btnLink2).performClick();
        assertEquals(server.baseUrl() + "embed/news12b.html", shadowOf(web).getLastLoadedUrl());
        waitUntil(() -> text(player, R.id.txtLinkCount).equals("39"));
        // 39 = 28 + 11.
        assertCounts(back(details, player), 39, 28, 11);
    }

    @Test
    public void recreatedEmbeddedPlayerCountsNoNewView() throws IOException {
        final ChannelDetailsActivity details = openDetails(home(), 12);
        details.findViewById(R.id.imgChannel).performClick();
        // Built from the started intent to get a controller that can recreate the activity.
        final ActivityController<EmbeddedVideoPlayerActivity> player = Robolectric.buildActivity(
                EmbeddedVideoPlayerActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        waitUntil(() -> text(player.get(), R.id.txtLinkCount).equals("38"));
        // After recreation and a second of real time, the server still holds 38 for the channel,
        // so the new instance sent no second view count.
        player.recreate();
        // a second of the recreated player's life lets a count request reach the server
        final long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        final Channel channel = RestAdapter.createAPI().getSearchByChannel("Parliament Embed", 15).execute().body().posts.get(0);
        assertEquals(38, channel.total_count);
    }

    @Test
    public void playerWhoseCountFailedReturnsNothingAndTheDetailsKeepTheirs() {
        final ChannelDetailsActivity details = openDetails(home(), 23);
        // Requests fail from here on, so the player's count request is refused.
        System.setProperty(RestAdapter.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        final EmbeddedVideoPlayerActivity player = openPlayer(details, EmbeddedVideoPlayerActivity.class);
        // connection refused comes at once; a second of the player's life lets its callback run
        final long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        // back returns null: the player set no result intent, and its code stays RESULT_CANCELED.
        assertNull(back(details, player));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
        // With no result, the details keep channel 23's earlier count of 54.
        assertEquals("54", text(details, R.id.txtTotalLinkCount));
    }
}
