// Stand-in for the YouTube player API, which is not served (it needs the YouTube app as host):
// the player and its callbacks.
package com.google.android.youtube.player;

/**
 * Only loadVideo and the state listener are declared here; the YouTube API player also has calls
 * such as play, pause and release.
 */
public interface YouTubePlayer {

    void loadVideo(String videoId);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum ErrorReason {
        /**
         * Two reasons here; the YouTube API's ErrorReason has more, such as NETWORK_ERROR and
         * EMBEDDING_DISABLED.
         */
        NOT_PLAYABLE, UNKNOWN
    }
}
