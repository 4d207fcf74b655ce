// Stand-in for AppLovin's interstitial dialog (ad service, not rebuilt): show() reports the ad
// shown, then hidden, on the UI thread, without showing anything.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    private final Activity activity;
    private AppLovinAdDisplayListener listener;

    AppLovinInterstitialAdDialog(Activity activity) {
        this.activity = activity;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.listener = listener;
    }

    public void show() {
        final AppLovinAd ad = new AppLovinAd();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adDisplayed(ad);
                    listener.adHidden(ad);
                }
            }
        });
    }
}
