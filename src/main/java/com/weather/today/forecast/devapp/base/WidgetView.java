/*
 * Marker for widget views, with no methods; BaseWidget implements it.
 */
package com.weather.today.forecast.devapp.base;

public interface WidgetView extends BaseView {

}
