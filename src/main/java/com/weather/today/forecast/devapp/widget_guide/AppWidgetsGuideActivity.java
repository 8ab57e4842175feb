/*
 * Hosts a new AppWidgetsGuideFragment as the window's content. The replace runs on every create,
 * even when state is restored, so a recreated activity gets a fresh fragment in place of the
 * restored one.
 */
package com.weather.today.forecast.devapp.widget_guide;

import android.os.Bundle;

import com.weather.today.forecast.devapp.activities.BaseActivity;

/**
 * Shows the widget guide full screen; the guide's last page closes it with onBackPressed.
 */
public class AppWidgetsGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, AppWidgetsGuideFragment.newInstance())
                .commit();
    }
}
