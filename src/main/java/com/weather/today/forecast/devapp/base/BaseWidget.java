/*
 * FrameLayout base that keeps its context and calls the context's onViewAttached hook only when
 * the context is a BaseActivity; otherwise getBaseActivity returns null. Subclasses build their
 * views in initViews.
 */
package com.weather.today.forecast.devapp.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseWidget extends FrameLayout implements WidgetView {
  private BaseActivity activity;

  public BaseWidget(Context context) {
    super(context);
    attachActivity(context);
  }

  private void attachActivity(Context context) {
    if (context instanceof BaseActivity) {
      activity = (BaseActivity) context;
      activity.onViewAttached();
    }
  }

  protected abstract void initViews();

  public BaseActivity getBaseActivity() {
    return activity;
  }
}
