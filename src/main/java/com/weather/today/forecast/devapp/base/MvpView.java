/*
 * Empty marker interface, used as the view bound of BasePresenter.
 */
package com.weather.today.forecast.devapp.base;

public interface MvpView {
}
