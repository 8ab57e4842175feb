/*
 * Steps through the widget guide screen with its next button: after three taps the screen is still
 * open and the button reads the "got it" label, and a fourth tap finishes the activity.
 */
package com.weather.today.forecast.devapp.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.weather.today.forecast.devapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsGuideActivityTest {

    @Test
    public void theGuideStepsThroughItsPagesAndClosesOnTheLast() {
        AppWidgetsGuideActivity guide = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            assertFalse(guide.isFinishing());
            guide.findViewById(R.id.ll_next_page).performClick();
            // Runs what the click posted to the main looper, so the next check sees the page
            // change already applied.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(guide.getString(R.string.lbl_ok_got_it), ((TextView) guide.findViewById(R.id.tv_next_guide)).getText().toString());
        guide.findViewById(R.id.ll_next_page).performClick();
        assertTrue(guide.isFinishing());
    }
}
