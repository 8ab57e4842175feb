/*
 * Looks up PagerWidgetGuideItem's image and description views by id in the inflated layout and
 * assigns them to the fragment's fields. No click listeners are attached. unbind nulls both
 * fields, and it works once: a second call throws IllegalStateException because the target has
 * already been cleared.
 */
package com.weather.today.forecast.devapp.widget_guide;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.today.forecast.devapp.R;

public class PagerWidgetGuideItem_ViewBinding implements Unbinder {
  private PagerWidgetGuideItem target;

  public PagerWidgetGuideItem_ViewBinding(PagerWidgetGuideItem target, View source) {
    this.target = target;

    // Both lookups throw if the id is absent or the view is not of the expected type.
    target.ivStepOfGuide = Utils.findRequiredViewAsType(source, R.id.iv_step_of_guide, "field 'ivStepOfGuide'", AppCompatImageView.class);
    target.tvStepDescription = Utils.findRequiredViewAsType(source, R.id.tv_step_description, "field 'tvStepDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    PagerWidgetGuideItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivStepOfGuide = null;
    target.tvStepDescription = null;
  }
}
