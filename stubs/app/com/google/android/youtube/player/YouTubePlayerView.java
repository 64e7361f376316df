// Stand-in for the YouTube player API, which is not served (it needs the YouTube app as host):
// nothing is played; the view shows the id of the video it was asked to load. initialize answers
// on the main looper after the caller returns, with a player for a non-empty key and
// INVALID_DEVELOPER_KEY otherwise.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView txtVideo;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    /**
     * Any Context is accepted here; the real view throws IllegalStateException unless its context
     * is a YouTubeBaseActivity.
     */
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        txtVideo = new TextView(context);
        txtVideo.setGravity(Gravity.CENTER);
        txtVideo.setTextColor(Color.WHITE);
        addView(txtVideo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (developerKey == null || developerKey.isEmpty())
                listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
            else
                listener.onInitializationSuccess(this, new Player(), false);
        });
    }

    private final class Player implements YouTubePlayer {

        private PlayerStateChangeListener stateListener;

        @Override
        public void loadVideo(String videoId) {
            txtVideo.setText(videoId);
            // A null listener means nobody listens.
            if (stateListener != null) {
                // All three callbacks run synchronously inside loadVideo, before it returns; the
                // real player reports them later, as loading and playback happen.
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
                stateListener.onVideoStarted();
            }
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }
    }
}
