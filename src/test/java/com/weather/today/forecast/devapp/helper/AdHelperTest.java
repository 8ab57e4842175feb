/*
 * Checks how AdHelper places a banner. attachBannerView moves one banner between containers,
 * showing a container that has a banner and hiding one given null. The banner made by
 * createDefaultBanner reports exactly one load failure under Robolectric and then hides itself.
 * Failures are counted in a one-element array, because the anonymous listener can only capture
 * effectively final locals.
 */
package com.weather.today.forecast.devapp.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    @Test
    public void aBannerIsPlacedInItsContainerAndNoAdEverLoads() {
        Context context = RuntimeEnvironment.getApplication();
        int[] failures = new int[1];
        AdView banner = AdHelper.createDefaultBanner(context, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                failures[0]++;
            }
        });
        LinearLayout container = new LinearLayout(context);
        LinearLayout other = new LinearLayout(context);

        AdHelper.attachBannerView(container, banner);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The banner's parent is now this container.
        assertSame(container, banner.getParent());
        // Moving the banner empties its old container.
        AdHelper.attachBannerView(other, banner);
        assertEquals(0, container.getChildCount());
        assertSame(other, banner.getParent());
        // Without a banner the container is hidden.
        AdHelper.attachBannerView(container, null);
        assertEquals(View.GONE, container.getVisibility());

        // Idling lets the queued load attempt run and fail, and its callback reach the listener.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one failure is expected, so no retry runs within this idle.
        assertEquals(1, failures[0]);
        // After the failure the banner hides itself even though it is still attached.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
