/*
 * Supplies an HourlyWidgetFactory, built from this service and the binding intent, as the row
 * source for a widget's remote collection view.
 */
package com.weather.today.forecast.devapp.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HourlyWidgetFactory(this, intent);
    }
}
