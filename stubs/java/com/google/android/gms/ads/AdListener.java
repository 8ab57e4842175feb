/*
 * Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK, which no
 * registry here serves: the callbacks a banner or interstitial sends. No ad ever loads here, so
 * only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
