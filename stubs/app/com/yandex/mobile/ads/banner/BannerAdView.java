// Stand-in for the ad service SDK, which is not served: a banner that loads nothing from the
// network and just shows the text "Ad".
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends TextView {

    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Calls onAdLoaded synchronously with nothing fetched; the real view loads the ad
     * asynchronously from the network.
     */
    public void loadAd(AdRequest adRequest) {
        listener.onAdLoaded();
    }
}
