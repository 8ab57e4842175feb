/*
 * Marker adding nothing to MvpView; BaseActivity implements it.
 */
package com.weather.today.forecast.devapp.base;

public interface BaseView extends MvpView {

}
