/*
 * Plays a channel's stream in a WebView and lets the user switch between the channel's two URLs. A
 * fresh start and each real switch run UpdateLinkCount, which asks the REST API to increment link
 * 1's or link 2's count for channelId. A response with status "0" stores the returned counts, and
 * the handler then refreshes the counter. On back, setBackToChannel returns those counts under the
 * keys ChannelDetailsActivity reads. The playing URL, link name and channel id are carried across
 * recreation through onSaveInstanceState.
 */
package tj.muhammadali.online_tv_11.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.callbacks.CallbackUser;
import tj.muhammadali.online_tv_11.models.Channel;
import tj.muhammadali.online_tv_11.rests.ApiInterface;
import tj.muhammadali.online_tv_11.rests.RestAdapter;
import tj.muhammadali.online_tv_11.utils.Utils;

public class EmbeddedVideoPlayerActivity extends BaseAppActivity {

    private int channelId;
    private String streamLinkPlaying, streamLink1, streamLink2, strLinkName;
    private TextView txtLinkCount;
    private Channel obj;
    private WebView mWebView;
    private ProgressBar progressBar;

    /**
     * All three stay -1 until a successful server response; setBackToChannel returns a result only
     * after that.
     */
    private int bTotalCount = -1, bLink1Count = -1, bLink2Count = -1;

    // Refreshes the link counter on the UI thread
    private final Handler handler = new Handler(msg -> {
        if (msg.what == 1) {
            txtLinkCount.setText(String.valueOf(bTotalCount));
        }
        return true;
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_embedded_player);

        Intent intent = getIntent();
        // The intent must carry a Channel under "key.CHANNEL_OBJ"; neither the intent nor obj is
        // null-checked.
        obj = (Channel) intent.getSerializableExtra("key.CHANNEL_OBJ");
        streamLink1 = obj.channel_url;
        streamLink2 = obj.channel_url_two;
        String strLink1Label = obj.link1_label;
        String strLink2Label = obj.link2_label;
        channelId = Integer.parseInt(obj.channel_id);
        // Link 1 plays first unless saved state below overrides it.
        streamLinkPlaying = streamLink1;

        if (savedInstanceState != null) {
            streamLinkPlaying = savedInstanceState.getString("playingLinkUrl");
            strLinkName = savedInstanceState.getString("playingLinkName");
            channelId = savedInstanceState.getInt("channelId");
        }

        mWebView = findViewById(R.id.embeddedWebView);
        progressBar = findViewById(R.id.progressBarView);
        // Turning focus off keeps the WebView from taking focus away from the link buttons.
        mWebView.setFocusableInTouchMode(false);
        mWebView.setFocusable(false);

        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // JavaScript, pop-up windows, DOM storage and autoplay without a user gesture are enabled
        // so that embedded web players can start.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The page starts loading before the client is set. The client hides the progress bar and
        // shows the WebView when a page finishes.
        mWebView.loadUrl(streamLinkPlaying);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        });

        TextView lblLinkPlaying = findViewById(R.id.lblLinkPlaying);
        // link1_label is chosen when the playing URL equals link 1 ignoring case, and link2_label
        // otherwise; if both URLs are equal, link 1's label is always shown.
        lblLinkPlaying.setText(String.format(getString(R.string.strPlayingRightNow),
                streamLinkPlaying.equalsIgnoreCase(streamLink1) ? obj.link1_label : obj.link2_label));
        txtLinkCount = findViewById(R.id.txtLinkCount);
        // This shows the count from the intent until a server response replaces it.
        txtLinkCount.setText(String.valueOf(obj.total_count));

        TextView btnLink1 = findViewById(R.id.btnLink1);
        btnLink1.setText(strLink1Label);
        btnLink1.setOnClickListener(v -> {
            // Tapping the link that is already playing only shows a toast, so it is neither
            // counted nor reloaded.
            if (streamLinkPlaying.equalsIgnoreCase(streamLink1)) {
                Toast.makeText(mActivity, R.string.strLinkAlreadyPlaying, Toast.LENGTH_SHORT).show();
                return;
            }
            lblLinkPlaying.setText(String.format(getString(R.string.strPlayingRightNow), obj.link1_label));
            streamLinkPlaying = streamLink1;

            // The count request is queued before the reload; both run without waiting on each
            // other.
            new UpdateLinkCount(getString(R.string.menu_link1)).execute();
            mWebView.loadUrl(streamLinkPlaying);
        });

        TextView btnLink2 = findViewById(R.id.btnLink2);
        btnLink2.setText(strLink2Label);
        btnLink2.setOnClickListener(v -> {
            if (streamLinkPlaying.equalsIgnoreCase(streamLink2)) {
                Toast.makeText(mActivity, R.string.strLinkAlreadyPlaying, Toast.LENGTH_SHORT).show();
                return;
            }
            lblLinkPlaying.setText(String.format(getString(R.string.strPlayingRightNow), obj.link2_label));
            streamLinkPlaying = streamLink2;

            new UpdateLinkCount(getString(R.string.menu_link2)).execute();
            mWebView.loadUrl(streamLinkPlaying);
        });

        // Counts the initial load against link 1; a recreated activity was already counted.
        if (savedInstanceState == null) {
            new UpdateLinkCount(getString(R.string.menu_link1)).execute();
        }
    }

    /**
     * strLinkName is compared with the menu_link1 string, and any other name counts as link 2.
     * doInBackground only enqueues the Retrofit call, so the request and its callback run outside
     * this task. Results reach the UI through the handler.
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
                ApiInterface apiService = RestAdapter.createAPI();
                Call<CallbackUser> callbackLink;
                if (strLinkName.equalsIgnoreCase(getString(R.string.menu_link1))) {
                    callbackLink = apiService.updateLink1Count(channelId);
                } else {
                    callbackLink = apiService.updateLink2Count(channelId);
                }

                callbackLink.enqueue(new Callback<CallbackUser>() {
                    @Override
                    public void onResponse(Call<CallbackUser> call, Response<CallbackUser> response) {
                        CallbackUser resp = response.body();
                        // Only status "0" with a non-null body updates the counts; any other
                        // response and any failure leave them unchanged.
                        if (resp != null && resp.status.equals("0")) {
                            bTotalCount = resp.data.total_count;
                            bLink1Count = resp.data.link1_count;
                            bLink2Count = resp.data.link2_count;
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onFailure(Call<CallbackUser> call, Throwable t) {
                        Utils.sout("EmbeddedErr: " + t.getMessage());
                    }
                });
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * The keys match those read by ChannelDetailsActivity's result callback. The activity finishes
     * here whether or not a result was set.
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
    public void onSaveInstanceState(Bundle outState) {
        // These three keys are read back in onCreate when the activity is recreated.
        outState.putInt("channelId", channelId);
        outState.putString("playingLinkUrl", streamLinkPlaying);
        outState.putString("playingLinkName", strLinkName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null) {
            mWebView.loadUrl("");
        }
        // The result is set before super.onBackPressed runs, so the caller still receives it.
        setBackToChannel();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.loadUrl("");
        }
        // The interstitial ad is requested after the WebView is cleared, on every destroy,
        // including recreation.
        Utils.loadVideoIntertitialAd(mActivity);
    }
}
