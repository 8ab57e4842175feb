/*
 * Gives the guide pager one PagerWidgetGuideItem per step, reading the step list by reference so
 * the page count follows its current size. The state adapter may drop page fragments, and getItem
 * builds a fresh one from the step each time.
 */
package com.weather.today.forecast.devapp.widget_guide;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class GuidePagerAdapter extends FragmentStatePagerAdapter {

    List<WidgetGuideStep> steps;

    public GuidePagerAdapter(FragmentManager fm, List<WidgetGuideStep> steps) {
        super(fm);
        this.steps = steps;
    }

    @Override
    public Fragment getItem(int position) {
        return PagerWidgetGuideItem.newInstance(steps.get(position));
    }

    @Override
    public int getCount() {
        return steps.size();
    }
}
