package com.weather.today.forecast.devapp.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.weather.proxy.ForecastProxy;
import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.ProxyStarter;
import com.weather.today.forecast.devapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The widget guide, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class WidgetGuideTest {

    @Test
    public void drawerOpensTheGuideWhichPagesToItsSecondStep() throws Exception {
        ForecastProxy proxy = ProxyStarter.start("London");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.ll_weather_widgets).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(AppWidgetsGuideActivity.class.getName(), opened.getComponent().getClassName());

            AppWidgetsGuideActivity guide = Robolectric.buildActivity(AppWidgetsGuideActivity.class, opened).setup().get();
            ViewPager pager = guide.findViewById(R.id.pager_widget_guide);
            assertEquals(4, pager.getAdapter().getCount());
            assertEquals(guide.getString(R.string.lbl_next), ((TextView) guide.findViewById(R.id.tv_next_guide)).getText().toString());

            guide.findViewById(R.id.ll_next_page).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, pager.getCurrentItem());
            TextView step = pager.getChildAt(1).findViewById(R.id.tv_step_description);
            assertEquals(guide.getString(R.string.lbl_guide_app_widgets_step_1), step.getText().toString());
        } finally {
            proxy.stop();
        }
    }
}
