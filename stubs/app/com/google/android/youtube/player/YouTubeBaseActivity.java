// Stand-in for the YouTube player API, which is not served (it needs the YouTube app as host):
// the activity a player screen extends; it adds nothing to Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
