/*
 * Gives the transparent daily widget's list a new WidgetTransparentFactory built from this service
 * and the request intent.
 */
package com.weather.today.forecast.devapp.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTransparentDailyService  extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetTransparentFactory(this, intent);
    }
}
