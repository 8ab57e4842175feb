/*
 * Stand-in for com.google.android.gms.ads.AdView of the Google Mobile Ads SDK, which no registry
 * here serves: a banner view in which no ad ever loads. Each loadAd tells the listener, on the main
 * thread, that the ad failed to load (no fill).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** A destroyed banner tells its listener nothing more. */
    public void destroy() {
        adListener = null;
    }

    /**
     * Neither the ad size nor the ad unit ID is checked here, while the SDK throws
     * IllegalStateException when either is unset.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
