package com.weather.today.forecast.devapp.widget_guide;

import androidx.e.a.d;
import androidx.e.a.i;
import androidx.e.a.n;

import java.util.List;

public class GuidePagerAdapter extends n {

    /**
     * This is the same list the fragment fills, and the page count follows its size.
     */
    List<WidgetGuideStep> steps;

    public GuidePagerAdapter(i fm, List<WidgetGuideStep> steps) {
        super(fm);
        this.steps = steps;
    }

    @Override
    public d a(int position) {
        // Builds a new page for each call; position must be below the count.
        return PagerWidgetGuideItem.newInstance(steps.get(position));
    }

    @Override
    public int b() {
        return steps.size();
    }
}
