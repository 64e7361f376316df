// Stand-in for the ad service SDK, which is not served: loading succeeds at once without any
// network, and show() opens a plain dialog that says it is an ad. Each loaded ad shows once.
package com.yandex.mobile.ads.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.yandex.mobile.ads.common.AdRequest;

public class InterstitialAd {

    private final Context context;
    private InterstitialAdEventListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the ad loaded and calls onAdLoaded synchronously; the real SDK fetches the ad
     * asynchronously and reports later.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        final TextView text = new TextView(context);
        text.setText("Advertisement");
        text.setGravity(Gravity.CENTER);
        final int pad = (int) (48 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);

        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Ad");
        dialog.setContentView(text);
        text.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> listener.onAdDismissed());
        dialog.show();
        listener.onAdShown();
    }
}
