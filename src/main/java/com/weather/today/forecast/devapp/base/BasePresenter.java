/*
 * Holds one view between attachView and detachView; getView returns null before attaching and
 * after detaching.
 */
package com.weather.today.forecast.devapp.base;

public abstract class BasePresenter<V extends MvpView> {
  private V view;

  public void attachView(V mvpView) {
    view = mvpView;
  }

  public void detachView() {
    view = null;
  }

  public V getView() {
    return view;
  }
}
