/*
 * Creates Google Mobile Ads banners and interstitials and places banners into container views.
 * Each creator builds its request through createAdRequest and starts loading at once, and banners
 * start hidden until the caller shows them. FeatureFlags.testMode swaps in a test unit id from
 * resources, except in createInterstitialAd, and registers this device as a test device.
 * FeatureFlags.adsEnabled decides whether attachBannerView shows or hides the container.
 */
package com.weather.today.forecast.devapp.helper;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.DebugLog;
import com.weather.today.forecast.devapp.FeatureFlags;
import com.weather.today.forecast.devapp.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdHelper {

    /**
     * In test mode the request names the hashed ANDROID_ID from getHashedDeviceId as a test
     * device; otherwise it is a default request.
     */
    public static AdRequest createAdRequest(Context context) {
        AdRequest.Builder reqBuilder = new AdRequest.Builder();
        if (FeatureFlags.testMode) {// test mode
            reqBuilder.addTestDevice(getHashedDeviceId(context));
        }
        return reqBuilder.build();
    }

    /**
     * Exceptions are only logged, so a failed attach leaves the container as far as it got. With
     * ads off or a null banner, the container is hidden and keeps its children.
     */
    public static void attachBannerView(ViewGroup decorView, AdView banner) {
        try {
            if (FeatureFlags.adsEnabled && banner != null) {
                // addView throws for a child that still has a parent, so the banner is detached
                // first. If it already sits in this container, nothing changes, not even
                // visibility. Detaching empties the old parent completely, other children
                // included.
                if (banner.getParent() != null) {
                    if (banner.getParent() == decorView) {
                        return;
                    } else {
                        ((ViewGroup) banner.getParent()).removeAllViews();
                    }
                }

                decorView.setVisibility(View.VISIBLE);
                // Clearing first leaves the banner as the container's only child.
                decorView.removeAllViews();
                decorView.addView(banner);
            } else {
                decorView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * A null context gives null. The view is built on the application context, unlike in
     * createInlineBanner, and the listener is set only when non-null.
     */
    public static AdView createBanner(Context context, String id, AdListener adListener) {
        if (context == null) {
            return null;
        }

        if (FeatureFlags.testMode) {
            id = context.getString(R.string.banner_test_id);
        }

        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);

        adView.setAdUnitId(id);

        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        // The banner stays GONE while it loads; making it visible is left to the caller.
        adView.setVisibility(View.GONE);
        adView.loadAd(createAdRequest(context));
        return adView;
    }

    /**
     * Same steps as createBanner, but with the medium rectangle size and the passed context
     * itself.
     */
    public static AdView createInlineBanner(Context context, String id, AdListener adListener) {
        if (context == null) {
            return null;
        }
        if (FeatureFlags.testMode) {
            id = context.getString(R.string.banner_test_id);
        }
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        adView.setAdUnitId(id);
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        adView.setVisibility(View.GONE);
        adView.loadAd(createAdRequest(context));
        return adView;
    }

    /**
     * The unit id always comes from resources, a null context is not checked, and the listener is
     * set even when null.
     */
    public static AdView createDefaultBanner(Context context, AdListener adListener) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);

        if (FeatureFlags.testMode) {//test mode
            adView.setAdUnitId(context.getResources().getString(R.string.banner_test_id));
        } else {
            adView.setAdUnitId(context.getResources().getString(R.string.banner_id));
        }

        adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);
        adView.loadAd(createAdRequest(context));
        return adView;
    }

    /**
     * The id is used as given in both modes; only the request carries the test-device setting.
     */
    public static InterstitialAd createInterstitialAd(Context context, String id, AdListener adListener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);

        interstitialAd.setAdUnitId(id);
        if (adListener != null) {
            interstitialAd.setAdListener(adListener);
        }
        interstitialAd.loadAd(createAdRequest(context));
        return interstitialAd;
    }

    /**
     * Hashes the ANDROID_ID string with MD5 and returns the 16 digest bytes as 32 uppercase hex
     * characters, or an empty string when MD5 is unavailable.
     */
    public static String getHashedDeviceId(Context context) {
        try {
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(deviceId.getBytes());
            byte[] bytes = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // The mask maps the signed byte to 0 to 255, so byte -1 prints as ff, not
                // ffffffff. The padding turns 0x0A into 0a, which keeps exactly two characters per
                // byte.
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() < 2)
                    hex = "0" + hex;

                hexString.append(hex);
            }

            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
