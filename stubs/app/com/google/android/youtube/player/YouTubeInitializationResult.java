// Stand-in for the YouTube player API, which is not served (it needs the YouTube app as host):
// why initialization failed. None of these can be fixed by the user.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    /**
     * This stub has one constant; the YouTube API enum has more, SUCCESS and SERVICE_MISSING among
     * them.
     */
    INVALID_DEVELOPER_KEY;

    /**
     * Always false in this stub; in the YouTube API, results such as SERVICE_MISSING return true.
     */
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("YouTube player: " + name()).create();
    }
}
