/*
 * Plays one channel's live stream in an ExoPlayer and lets the user switch between the channel's
 * two stream URLs, toggle fullscreen, change speed, seek, pick tracks and drop into
 * picture-in-picture. Every load goes through retryLoad, which releases the current player and
 * builds a new one with the channel's user agent, so simpleExoPlayer and trackSelector are
 * replaced on each switch and the custom controls are rebound once playback is ready. Each link
 * switch, and a first open without saved state, reports a view to the server through
 * UpdateLinkCount. The returned counts land in the b*Count fields, are shown through the handler
 * and are handed back to the caller in setBackToChannel. isFullScr and isInPictureInPictureMode
 * carry the display mode across player rebuilds and lifecycle callbacks.
 */
package tj.muhammadali.online_tv_11.activities;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.callbacks.CallbackUser;
import tj.muhammadali.online_tv_11.models.Channel;
import tj.muhammadali.online_tv_11.rests.ApiInterface;
import tj.muhammadali.online_tv_11.rests.RestAdapter;
import tj.muhammadali.online_tv_11.utils.SessionManager;
import tj.muhammadali.online_tv_11.utils.TrackSelectionDialog;
import tj.muhammadali.online_tv_11.utils.Utils;

public class ExoVideoPlayerActivity extends BaseAppActivity {

    /**
     * The current player, replaced on every retryLoad and set to null by releasePlayer, which is
     * why the lifecycle callbacks check it for null.
     */
    private ExoPlayer simpleExoPlayer;
    /**
     * streamLinkPlaying holds whichever of the two links is loaded, and the link buttons compare
     * against it case-insensitively to decide whether to reload.
     */
    private String strLinkName, streamLink1, streamLink2, streamLinkPlaying;
    /**
     * The b*Count fields start at -1, meaning no server count has arrived yet; setBackToChannel
     * sets a result only once bTotalCount has moved off -1.
     */
    private int channelId, bTotalCount = -1, bLink1Count = -1, bLink2Count = -1;
    private TextView txtLinkCount;
    private StyledPlayerView exoPlayerView;
    private Channel obj;
    private View layoutBottom;
    /**
     * The speed dialog's labels. The index picked is mapped to 0.25, 0.5, 1, 1.5 and 2 in
     * exoCustomControl, so the two lists must stay in the same order.
     */
    private final String[] speed = {"0.25x", "0.5x", "Normal", "1.5x", "2x"};
    public boolean isFullScr = false;
    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper.
     * Message 1, sent after a count response, copies bTotalCount into the count label.
     */
    private final Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case 1:
                txtLinkCount.setText(String.valueOf(bTotalCount));
        }
        return true;
    });
    /**
     * Starts from the user's PIP setting, but checkPIPPermission overwrites it with the actual PIP
     * state after each attempt, so a failed entry disables later attempts.
     */
    private boolean isPIPModeEnabled = true;
    /**
     * Updated only when onPictureInPictureModeChanged receives a non-null configuration.
     */
    private boolean isInPictureInPictureMode = false;
    private DefaultTrackSelector trackSelector;
    /**
     * Blocks a second track dialog from opening; the dialog's dismiss listener resets it.
     */
    private boolean isShowingTrackSelectionDialog;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow returns the counts to the caller and finishes, and the item is
        // still passed to super afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                setBackToChannel();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_video_player);
        // The channel must arrive as a Serializable under "key.CHANNEL_OBJ"; if the extra is
        // absent, the next line throws.
        obj = (Channel) getIntent().getSerializableExtra("key.CHANNEL_OBJ");
        streamLink1 = obj.channel_url;
        streamLink2 = obj.channel_url_two;
        String strLink1Label = obj.link1_label;
        String strLink2Label = obj.link2_label;
        // channel_id arrives as a string and must parse as an int, or onCreate throws
        // NumberFormatException.
        channelId = Integer.parseInt(obj.channel_id);
        streamLinkPlaying = streamLink1;
        // This first player has no media and no custom user agent. It only lets the controls be
        // wired, and the retryLoad call below replaces it.
        initializePlayer();
        isPIPModeEnabled = new SessionManager(mActivity).isPIPOn();
        // From Android S, going home enters PIP only through this auto-enter flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && isPIPModeEnabled && Utils.isPIPModeEnable(mActivity)) {
            setPictureInPictureParams(new PictureInPictureParams.Builder().setAutoEnterEnabled(true).build());
        }
        // Starts in portrait; fullscreen later switches to sensor landscape, and leaving
        // fullscreen unlocks the orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // After recreation, the link that was playing and the channel id come from
        // onSaveInstanceState and override the intent's default of link 1.
        if (savedInstanceState != null) {
            streamLinkPlaying = savedInstanceState.getString("playingLinkUrl");
            strLinkName = savedInstanceState.getString("playingLinkName");
            channelId = savedInstanceState.getInt("channelId");
        }
        TextView lblLinkPlaying = findViewById(R.id.lblLinkPlaying);
        // Shows link 1's label when the playing URL matches link 1 and link 2's label otherwise;
        // for example, a restored link 2 URL shows link2_label.
        lblLinkPlaying.setText(String.format(getString(R.string.strPlayingRightNow),
                streamLinkPlaying.equalsIgnoreCase(streamLink1) ? obj.link1_label : obj.link2_label));
        txtLinkCount = findViewById(R.id.txtLinkCount);
        // Shows the count from the intent until a server response replaces it through the handler.
        txtLinkCount.setText(String.valueOf(obj.total_count));
        TextView btnLink1 = findViewById(R.id.btnLink1);
        btnLink1.setText(strLink1Label);
        // Tapping the link that is already playing only shows a toast. Otherwise the label, the
        // playing URL, the server count and the player are all switched to link 1.
        btnLink1.setOnClickListener(view -> {
            if (streamLinkPlaying.equalsIgnoreCase(streamLink1)) {
                Toast.makeText(ExoVideoPlayerActivity.this, R.string.strLinkAlreadyPlaying, Toast.LENGTH_SHORT).show();
            } else {
                lblLinkPlaying.setText(String.format(getString(R.string.strPlayingRightNow), obj.link1_label));
                streamLinkPlaying = streamLink1;
                new UpdateLinkCount(getString(R.string.menu_link1)).execute();
                retryLoad(streamLinkPlaying);
            }
        });

        TextView btnLink2 = findViewById(R.id.btnLink2);
        btnLink2.setText(strLink2Label);
        btnLink2.setOnClickListener(view -> {
            if (streamLinkPlaying.equalsIgnoreCase(streamLink2)) {
                Toast.makeText(ExoVideoPlayerActivity.this, R.string.strLinkAlreadyPlaying, Toast.LENGTH_SHORT).show();
            } else {
                lblLinkPlaying.setText(String.format(getString(R.string.strPlayingRightNow), obj.link2_label));
                streamLinkPlaying = streamLink2;
                new UpdateLinkCount(getString(R.string.menu_link2)).execute();
                retryLoad(streamLinkPlaying);
            }
        });
        // Builds the real player for the chosen link, replacing the bare one made in
        // initializePlayer.
        retryLoad(streamLinkPlaying);
        // The opening view is reported as link 1; a recreated activity was already counted.
        if (savedInstanceState == null) {
            new UpdateLinkCount(getString(R.string.menu_link1)).execute();
        }

    }

    /**
     * Finds the player views and builds a bare player so the custom controls can be wired before
     * any stream loads.
     */
    private void initializePlayer() {
        layoutBottom = findViewById(R.id.layoutBottom);
        exoPlayerView = findViewById(R.id.exoPlayerView);
        trackSelector = new DefaultTrackSelector(this);
        simpleExoPlayer =
                new ExoPlayer.Builder(this)
                        .setTrackSelector(trackSelector)
                        .build();
        exoPlayerView.setPlayer(simpleExoPlayer);
        exoCustomControl(View.VISIBLE);

    }

    /**
     * Shows or hides the custom buttons inside the player view and binds their click handlers. The
     * handlers read the simpleExoPlayer field at click time, so they act on whichever player is
     * current. retryLoad's listener calls this with VISIBLE on each STATE_READY and with GONE on a
     * playback error.
     */
    private void exoCustomControl(int visibility) {
        ImageView fwd = exoPlayerView.findViewById(R.id.fwd);
        ImageView rew = exoPlayerView.findViewById(R.id.rew);
        ImageView tracks = exoPlayerView.findViewById(R.id.exo_track_selection_view);
        ImageView playSpeed = exoPlayerView.findViewById(R.id.exo_playback_speed);
        ImageView play = exoPlayerView.findViewById(R.id.exo_play);
        ImageView paused = exoPlayerView.findViewById(R.id.exo_pause);
        ImageView fullScr = exoPlayerView.findViewById(R.id.fullscreen);
        // The position, separator and duration views may be missing from the layout; a failure
        // here is swallowed so the remaining controls are still set.
        try {
            TextView position = exoPlayerView.findViewById(R.id.exo_position);
            TextView textView = exoPlayerView.findViewById(R.id.textView);
            TextView duration = exoPlayerView.findViewById(R.id.exo_duration);
            duration.setVisibility(visibility);
            textView.setVisibility(visibility);
            position.setVisibility(visibility);
        } catch (Exception ignored) {
        }
        fwd.setVisibility(visibility);
        rew.setVisibility(visibility);
        tracks.setVisibility(visibility);
        playSpeed.setVisibility(visibility);
        play.setVisibility(visibility);
        paused.setVisibility(visibility);
        fullScr.setVisibility(visibility);

        play.setOnClickListener(view -> {
            simpleExoPlayer.play();
            play.setVisibility(View.GONE);
            paused.setVisibility(View.VISIBLE);
        });
        paused.setOnClickListener(view -> {
            simpleExoPlayer.pause();
            paused.setVisibility(View.GONE);
            play.setVisibility(View.VISIBLE);
        });
        try {
            // Puts the play/pause toggle in step with the real state when the controls are rebuilt
            // during playback.
            if (simpleExoPlayer.isPlaying()) {
                play.setVisibility(View.GONE);
                paused.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        playSpeed.setOnClickListener(view -> {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);
            alertBuilder.setTitle(R.string.speed_title);
            alertBuilder.setItems(speed, (dialog, which) -> {
                float pos;
                // Maps the tapped row to a speed; for example, "1.5x" at index 3 sets 1.5. Any
                // other index falls back to normal speed.
                if (which == 0) pos = 0.25f;
                else if (which == 1) pos = 0.5f;
                else if (which == 2) pos = 1f;
                else if (which == 3) pos = 1.5f;
                else if (which == 4) pos = 2f;
                else pos = 1f;

                PlaybackParameters param = new PlaybackParameters(pos);
                simpleExoPlayer.setPlaybackParameters(param);
            });
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
        });
        fwd.setOnClickListener(view -> {
            // Jumps 10 000 ms past the current position.
            simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition() + 10000);

        });
        rew.setOnClickListener(view -> {
            // Rewind also moves back 10 s but stops at 0; for example, at 4 000 ms it seeks to 0
            // rather than -6 000.
            if (simpleExoPlayer.getCurrentPosition() - 10000 < 0) {
                simpleExoPlayer.seekTo(0);
            } else {
                simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition() - 10000);
            }
        });
        fullScr.setOnClickListener(view -> {
            // Toggles by the current orientation: in portrait it enters fullscreen, and in any
            // other orientation it restores the normal layout.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                hideShowOtherComponent(View.GONE);
            } else hideShowOtherComponent(View.VISIBLE);
        });
        tracks.setOnClickListener(view -> {
            if (!isShowingTrackSelectionDialog
                    && TrackSelectionDialog.willHaveContent(trackSelector)) {
                isShowingTrackSelectionDialog = true;
                TrackSelectionDialog trackSelectionDialog =
                        TrackSelectionDialog.createForTrackSelector(
                                trackSelector,
                                /* onDismissListener= */ dismissedDialog -> isShowingTrackSelectionDialog = false);
                trackSelectionDialog.show(((AppCompatActivity) mActivity).getSupportFragmentManager(), /* tag= */ "null");
            }
        });

    }



    /**
     * Only View.GONE means fullscreen. Any other value, such as View.VISIBLE or the 1 passed by
     * onBackPressed, restores the normal layout.
     */
    private void hideShowOtherComponent(int visibility) {
        boolean isFullScreenOn;
        try {
            layoutBottom.setVisibility(visibility);
        } catch (Exception e) {
            Utils.getErrors(e);
        }
        if (visibility == View.GONE) {
            isFullScreenOn = true;
        } else {
            isFullScreenOn = false;
        }

        // Fullscreen forces sensor landscape, hides the system bars in sticky immersive mode and
        // keeps the screen on; the other branch clears the same flags and unlocks the orientation.
        try {
            if (isFullScreenOn) {
                // isFullScr records the mode so retryLoad can reapply it to a new player and
                // onBackPressed can leave it first.
                isFullScr = true;
                exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                // On Android P and later the window also gets FLAG_LAYOUT_NO_LIMITS, which the
                // normal-layout branch removes again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    getWindow().setAttributes(attrs);
                }
            } else {
                isFullScr = false;
                exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    getWindow().setAttributes(attrs);
                }
            }

        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Releases the current player and builds a new one for url, with the channel's user agent and
     * a fresh track selector. It hides the error view, starts playback as soon as the player is
     * ready and reapplies fullscreen or normal layout.
     */
    public void retryLoad(String url) {
        releasePlayer();

        findViewById(R.id.ex_error_player).setVisibility(View.GONE);
        exoPlayerView = findViewById(R.id.exoPlayerView);
        exoPlayerView.setVisibility(View.VISIBLE);
        trackSelector = new DefaultTrackSelector(this);
        String yourUserAgent;

        // An empty channel user agent falls back to the library's default, built from the app
        // name.
        if (Utils.isEmpty(obj.channel_user_agent)) {
            yourUserAgent = Util.getUserAgent(this, getResources().getString(R.string.app_name));
        } else {
            yourUserAgent = obj.channel_user_agent;
        }
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
        // Every HTTP source the player opens carries the chosen User-Agent header, and redirects
        // between http and https are followed.
        DataSource.Factory dataSourceFactory = () -> {
            HttpDataSource httpDataSource = httpDataSourceFactory.createDataSource();
            httpDataSource.setRequestProperty("User-Agent", yourUserAgent);
            return httpDataSource;
        };

        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
        simpleExoPlayer = new ExoPlayer.Builder(this).setMediaSourceFactory(mediaSourceFactory).setTrackSelector(trackSelector).build();
        MediaItem mediaItem = MediaItem.fromUri(url);


        simpleExoPlayer.addMediaItem(mediaItem);
        simpleExoPlayer.prepare();
        // Passing true lets the player manage audio focus itself.
        simpleExoPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
        simpleExoPlayer.setPlayWhenReady(true);
        exoPlayerView.setPlayer(simpleExoPlayer);
        simpleExoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    exoCustomControl(View.VISIBLE);
                }
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException e) {
                // Falling behind the live window is recovered by jumping back to the default
                // position and preparing again. Any other error hides the controls and shows the
                // error view.
                if (e.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                    simpleExoPlayer.seekToDefaultPosition();
                    simpleExoPlayer.prepare();
                    simpleExoPlayer.setPlayWhenReady(true);
                } else {
                    exoCustomControl(View.GONE);
                    findViewById(R.id.ex_error_player).setVisibility(View.VISIBLE);
                }
            }
        });
        // The new player must keep the current mode: View.GONE is fullscreen.
        if (isFullScr) {
            hideShowOtherComponent(View.GONE);
        } else {
            hideShowOtherComponent(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Pauses on stop without releasing the player, so onResume can restart the same
            // instance.
            if (simpleExoPlayer != null && simpleExoPlayer.getPlayWhenReady()) {
                simpleExoPlayer.setPlayWhenReady(false);
                simpleExoPlayer.getPlaybackState();
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
        try {
            // Stopping while in PIP means the window was dismissed, so the task is closed and no
            // paused activity is left behind.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Utils.isPIPModeEnable(mActivity) && isInPictureInPictureMode) {
                    finishAndRemoveTask();
                }
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (simpleExoPlayer != null) {
                // Resuming jumps to the default position, which for a live stream is the live
                // edge, instead of the point where playback paused.
                simpleExoPlayer.seekToDefaultPosition();
                simpleExoPlayer.prepare();
                simpleExoPlayer.setPlayWhenReady(true);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        Utils.sout("onBack Pressed: " + isFullScr);
        // Back first leaves fullscreen; 1 is not View.GONE, so the normal layout is restored.
        if (isFullScr) {
            isFullScr = false;
            hideShowOtherComponent(1);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // When both the system check and the user setting allow PIP, back minimizes into
                // PIP instead of closing.
                if (Utils.isPIPModeEnable(mActivity) && isPIPModeEnabled) {
                    enterPIPMode();
                } else {
                    setBackToChannel();
                    super.onBackPressed();
                }
            } else {
                setBackToChannel();
                super.onBackPressed();
            }
        }
    }

    /**
     * Enters PIP, using params on O and later and the parameterless call on N, then checks after
     * 700 ms whether it actually took effect.
     */
    private void enterPIPMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isPIPModeEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    builder.setAutoEnterEnabled(true);
                }
                enterPictureInPictureMode(builder.build());
            } else {
                enterPictureInPictureMode();
            }
            Handler handler = new Handler();
            // The delay gives onPictureInPictureModeChanged time to report the mode before
            // checkPIPPermission reads it.
            handler.postDelayed(this::checkPIPPermission, 700);
        }
    }


    @Override
    protected void onUserLeaveHint() {
        // From Android S, going home relies on the auto-enter flag set in onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            enterPIPMode();
        }
    }

    /**
     * If PIP did not start, PIP is turned off for this activity and back is replayed. Outside
     * fullscreen, that replay now takes the closing path because isPIPModeEnabled is false.
     */
    public void checkPIPPermission() {
        isPIPModeEnabled = isInPictureInPictureMode;
        if (!isInPictureInPictureMode) {
            onBackPressed();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // The field is updated only when a configuration arrives, but the views below follow the
        // parameter in either case.
        if (newConfig != null) {
            this.isInPictureInPictureMode = isInPictureInPictureMode;
        }
        try {
            layoutBottom.setVisibility(isInPictureInPictureMode ? View.GONE : View.VISIBLE);
            // Hides the player controls in the small PIP window and restores them when it expands.
            exoPlayerView.setUseController(!isInPictureInPictureMode);
        } catch (Exception e) {
            Utils.getErrors(e);
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    /**
     * Returns the latest counts only if a server response arrived; otherwise it finishes without
     * setting a result. The two link counts travel under the LABEL-named keys.
     */
    private void setBackToChannel() {
        if (bTotalCount != -1) {
            Bundle bundle = new Bundle();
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
    protected void onDestroy() {
        super.onDestroy();

        releasePlayer();

        Utils.loadVideoIntertitialAd(mActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads when restoring.
        outState.putInt("channelId", channelId);
        outState.putString("playingLinkUrl", streamLinkPlaying);
        outState.putString("playingLinkName", strLinkName);
        super.onSaveInstanceState(outState);
    }

    protected void releasePlayer() {
        try {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.setPlayWhenReady(false);
                simpleExoPlayer.stop();
                simpleExoPlayer.release();
                simpleExoPlayer = null;
                trackSelector = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one view of link 1 or link 2 for channelId and stores the returned totals.
     * doInBackground only enqueues the Retrofit call, so the counts arrive later through the
     * callback.
     */
    class UpdateLinkCount extends AsyncTask<Void, Void, Void> {

        private final String strLinkName;

        public UpdateLinkCount(String strLinkName) {
            this.strLinkName = strLinkName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ApiInterface apiInterface = RestAdapter.createAPI();
                Call<CallbackUser> callbackCall;
                // Any name other than link 1's menu label is counted against link 2.
                if (strLinkName.equalsIgnoreCase(getString(R.string.menu_link1))) {
                    callbackCall = apiInterface.updateLink1Count(channelId);
                } else {
                    callbackCall = apiInterface.updateLink2Count(channelId);
                }

                callbackCall.enqueue(new Callback<CallbackUser>() {
                    @Override
                    public void onResponse(Call<CallbackUser> call, Response<CallbackUser> response) {
                        CallbackUser resp = response.body();
                        // Only status "0" updates the counts; other statuses and failures leave
                        // them at their previous values.
                        if (resp != null && resp.status.equals("0")) {
                            bTotalCount = resp.data.total_count;
                            bLink1Count = resp.data.link1_count;
                            bLink2Count = resp.data.link2_count;
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onFailure(Call<CallbackUser> call, Throwable t) {
                    }
                });
            } catch (Exception e) {
            }
            return null;
        }
    }
}
