/*
 * Inherits all its behaviour from WidgetTransparentFactory and adds nothing, so a change to that
 * factory's rows changes this list too; the constructor only forwards context and intent.
 */
package com.weather.today.forecast.devapp.widgets.hourly;

import android.content.Context;
import android.content.Intent;

import com.weather.today.forecast.devapp.widgets.transparent.WidgetTransparentFactory;

/**
 * The daily list of the forecast widgets: five days a page, paged by WidgetStore.dailyNextWidgetIds,
 * the same rows as the transparent widgets' daily list.
 */
public class DailyWidgetFactory extends WidgetTransparentFactory {

    public DailyWidgetFactory(Context context, Intent intent) {
        super(context, intent);
    }
}
