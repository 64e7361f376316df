/*
 * Plays a channel's YouTube video and lets the user switch between its two stream links, reporting
 * each play to the server. onCreate reads the Channel from the intent, restores the playing link
 * and channel id after recreation, and initializes the player with the API key from the stored
 * settings. When initialization succeeds, onInitializationSuccess keeps the player and loads the
 * channel's video id. Each link switch, and the first start, launches UpdateLinkCount, whose
 * Retrofit callback stores the returned counts and posts message 1 so the count label refreshes.
 * On back, the latest counts go back to the calling screen as the activity result.
 */
package tj.muhammadali.online_tv_11.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.callbacks.CallbackUser;
import tj.muhammadali.online_tv_11.models.Channel;
import tj.muhammadali.online_tv_11.rests.ApiInterface;
import tj.muhammadali.online_tv_11.rests.RestAdapter;
import tj.muhammadali.online_tv_11.utils.SessionManager;
import tj.muhammadali.online_tv_11.utils.Utils;

public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code for the recovery dialog; onActivityResult matches it to retry initialization.
     */
    private final int RECOVERY_REQUEST = 1;
    private YouTubePlayerView youTubeView;
    private SessionManager session;
    /**
     * Stays null until onInitializationSuccess, which is why both link buttons check it first.
     */
    private YouTubePlayer myPlayer;
    private TextView txtLinkCount;
    private String strLinkName;
    private String strVideoId;
    private String streamLink1;
    /**
     * Compared case-insensitively with streamLink1 and streamLink2 to pick the label text and to
     * detect a repeated tap on the same link.
     */
    private String streamLinkPlaying;
    private String streamLink2;
    private int channelId;
    /**
     * -1 means no successful count response has arrived yet; setBackToChannel returns a result
     * only once bTotalCount has changed.
     */
    private int bTotalCount = -1;
    private int bLink1Count = -1;
    private int bLink2Count = -1;
    private Activity mActivity;

    private MyPlayerStateChangeListener playerStateChangeListener;

    /**
     * Created while the activity is constructed, so messages run on the main thread, where the
     * label can be updated; only what == 1 is acted on.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                txtLinkCount.setText(String.valueOf(bTotalCount));
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_youtube_video_player);
        mActivity = this;
        session = new SessionManager(this);

        Intent intent = getIntent();
        // The channel extra is required: a missing one makes the next line throw, and channel_id
        // must be a numeric string or parseInt throws.
        Channel channel = (Channel) intent.getSerializableExtra("key.CHANNEL_OBJ");
        strVideoId = channel.channel_video_id;
        streamLink1 = channel.channel_url;
        streamLink2 = channel.channel_url_two;
        String strLink1Label = channel.link1_label;
        String strLink2Label = channel.link2_label;
        channelId = Integer.parseInt(channel.channel_id);

        streamLinkPlaying = streamLink1;

        // After recreation the saved link and channel id replace the intent values, so the user
        // stays on the link they last picked.
        if (savedInstanceState != null) {
            streamLinkPlaying = savedInstanceState.getString("playingLinkUrl");
            strLinkName = savedInstanceState.getString("playingLinkName");
            channelId = savedInstanceState.getInt("channelId");
        }

        youTubeView = findViewById(R.id.youtubeView);
        try {
            // The API key comes from the stored settings; any exception here is ignored, and
            // myPlayer then stays null, so the link buttons do nothing.
            youTubeView.initialize(session.getSettingModel().getYoutube_dev_api(), this);
        } catch (Exception e) {
        }

        playerStateChangeListener = new MyPlayerStateChangeListener();

        final TextView lblLinkPlaying = findViewById(R.id.lblLinkPlaying);
        // Shows link 1's label when the playing URL matches link 1, and link 2's label for
        // anything else.
        lblLinkPlaying.setText(String.format(getString(R.string.strPlayingRightNow),
                streamLinkPlaying.equalsIgnoreCase(streamLink1) ? channel.link1_label : channel.link2_label));
        txtLinkCount = findViewById(R.id.txtLinkCount);
        // The intent's count is shown first and replaced by the server total when a count response
        // arrives.
        txtLinkCount.setText(String.valueOf(channel.total_count));

        TextView btnLink1 = findViewById(R.id.btnLink1);
        btnLink1.setText(strLink1Label);
        btnLink1.setOnClickListener(view -> {
            // Without an initialized player there is nothing to switch.
            if (myPlayer == null) {
                return;
            }
            // Tapping the link already playing only shows a toast; nothing is counted or reloaded.
            if (streamLinkPlaying.equalsIgnoreCase(streamLink1)) {
                Toast.makeText(mActivity, R.string.strLinkAlreadyPlaying, Toast.LENGTH_SHORT).show();
                return;
            }
            lblLinkPlaying.setText(String.format(getString(R.string.strPlayingRightNow), channel.link1_label));
            streamLinkPlaying = streamLink1;
            // The play is reported before the new link loads, and the request runs whether or not
            // playback succeeds.
            new UpdateLinkCount(getString(R.string.menu_link1)).execute();
            myPlayer.loadVideo(streamLinkPlaying);
        });

        TextView btnLink2 = findViewById(R.id.btnLink2);
        btnLink2.setText(strLink2Label);
        btnLink2.setOnClickListener(view -> {
            // Without an initialized player there is nothing to switch.
            if (myPlayer == null) {
                return;
            }
            if (streamLinkPlaying.equalsIgnoreCase(streamLink2)) {
                Toast.makeText(mActivity, R.string.strLinkAlreadyPlaying, Toast.LENGTH_SHORT).show();
                return;
            }
            lblLinkPlaying.setText(String.format(getString(R.string.strPlayingRightNow), channel.link2_label));
            streamLinkPlaying = streamLink2;
            new UpdateLinkCount(getString(R.string.menu_link2)).execute();
            myPlayer.loadVideo(streamLinkPlaying);
        });

        // The first playback counts as a play of link 1; a recreated activity was already counted.
        if (savedInstanceState == null) {
            new UpdateLinkCount(getString(R.string.menu_link1)).execute();
        }

    }

    private void setBackToChannel() {
        // Without any successful count response no result is set, so the caller keeps its old
        // counts; finish runs in both cases.
        if (bTotalCount != -1) {
            Bundle bundle = new Bundle();
            // The keys named LINK1_LABEL and LINK2_LABEL carry the per-link counts, not labels.
            bundle.putInt("key.TOTAL_LINK_COUNT", bTotalCount);
            bundle.putInt("key.LINK1_LABEL", bLink1Count);
            bundle.putInt("key.LINK2_LABEL", bLink2Count);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the values that onCreate reads back when savedInstanceState is not null.
        outState.putInt("channelId", channelId);
        outState.putString("playingLinkUrl", streamLinkPlaying);
        outState.putString("playingLinkName", strLinkName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The result is set here, before the superclass finishes the activity, so the caller
        // receives it.
        setBackToChannel();
        Utils.loadVideoIntertitialAd(mActivity);
        super.onBackPressed();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        myPlayer = player;
        myPlayer.setPlayerStateChangeListener(playerStateChangeListener);
        // A restored player keeps its own state; only a fresh one loads the channel's video id.
        if (!wasRestored) {
            myPlayer.loadVideo(strVideoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // A recoverable error opens the library's dialog with RECOVERY_REQUEST, and its outcome
        // returns through onActivityResult.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            String error = getResources().getString(R.string.error_player);
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retries initialization with the same key whatever resultCode the dialog returned.
        if (requestCode == RECOVERY_REQUEST) {
            try {
                getYouTubePlayerProvider().initialize(session.getSettingModel().getYoutube_dev_api(), this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The player view itself serves as the provider used for the retry.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    /**
     * Registered on the player, but every callback is empty, so state changes and errors trigger
     * nothing.
     */
    private static final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
        @Override
        public void onLoading() {
        }

        @Override
        public void onLoaded(String s) {
        }

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoEnded() {
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
        }
    }

    /**
     * Reports one play of a link. A name equal to the menu_link1 string counts for link 1, and any
     * other name counts for link 2.
     */
    class UpdateLinkCount extends AsyncTask<Void, Void, Void> {
        private final String strLinkName;

        public UpdateLinkCount(String linkName) {
            strLinkName = linkName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // doInBackground only builds the call; enqueue performs the request asynchronously
                // and reports back through the callback.
                ApiInterface apiInterface = RestAdapter.createAPI();
                Call<CallbackUser> callbackCall;
                if (strLinkName.equalsIgnoreCase(getString(R.string.menu_link1))) {
                    callbackCall = apiInterface.updateLink1Count(channelId);
                } else {
                    callbackCall = apiInterface.updateLink2Count(channelId);
                }

                callbackCall.enqueue(new Callback<CallbackUser>() {
                    @Override
                    public void onResponse(Call<CallbackUser> call, Response<CallbackUser> response) {
                        CallbackUser resp = response.body();

                        // Only a body with status "0" is taken as success; the three counts are
                        // stored together, then message 1 refreshes the label.
                        if (resp != null && resp.status.equals("0")) {
                            bTotalCount = resp.data.total_count;
                            bLink1Count = resp.data.link1_count;
                            bLink2Count = resp.data.link2_count;
                            handler.sendEmptyMessage(1);
                        }

                    }

                    @Override
                    public void onFailure(Call<CallbackUser> call, Throwable t) {
                        // A failed request is only logged; the stored counts and the label stay as
                        // they were.
                        Utils.sout("YouTubeErr: " + t.getMessage());
                    }
                });
            } catch (Exception e) {
            }
            return null;
        }
    }
}
