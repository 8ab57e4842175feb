/*
 * Base for activities that hides the soft keyboard when a tap ends outside the focused text field,
 * keeps one loading dialog per activity, and subscribes the activity to the temperature-unit and
 * weather-data notifiers. onCreate builds the dialog and registers both listeners. onDestroy
 * dismisses both dialogs, drops their references and unregisters, so the notifiers never hold an
 * activity that is gone.
 */
package com.weather.today.forecast.devapp.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.weather.ActivityObservers;
import com.weather.today.forecast.devapp.weather.callbacks.view.WeatherViewCallback;
import com.weather.today.forecast.devapp.weather.callbacks.theme.ThemeViewCallback;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity implements BaseView, WeatherViewCallback, ThemeViewCallback {
  private ProgressDialog progressDialog;
  private com.afollestad.materialdialogs.MaterialDialog loadingDialog;

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Focus is read before the event is dispatched, so the keyboard check runs only when an
    // EditText already had focus as the touch arrived.
    View v = getCurrentFocus();
    boolean ret = super.dispatchTouchEvent(event);

    if (v instanceof EditText) {
      View w = getCurrentFocus();
      int scrcoords[] = new int[2];
      w.getLocationOnScreen(scrcoords);
      // Turns the screen point into the view's parent coordinates so it can be compared with left
      // and right; e.g. screen x 100, left 20, raw x 50 gives x = 50 + 20 - 100 = -30, which is
      // below 20, so the tap is outside.
      float x = event.getRawX() + w.getLeft() - scrcoords[0];
      float y = event.getRawY() + w.getTop() - scrcoords[1];

      if (event.getAction() == MotionEvent.ACTION_UP
          && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
              .getBottom())) {
        // Any failure to hide the keyboard is swallowed, so the touch result is still returned.
        try {
          InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
      }
    }
    return ret;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    createLoadingDialog();

    ActivityObservers.TemperatureUnitNotifier.addListener(this);
    ActivityObservers.WeatherDataNotifier.addListener(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every attached fragment gets the result before super handles it.
    for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
      if (fragment != null) {
        fragment.onActivityResult(requestCode, resultCode, data);
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Empty hook that BaseWidget calls when a widget is built with this activity as its context.
   */
  public void onViewAttached() {

  }

  private void createLoadingDialog() {
    loadingDialog = WeatherUtils.buildLoadingDialog(this);
  }

  public void dismissProgressDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  public void dismissLoadingDialog() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      try {
        loadingDialog.dismiss();
      } catch (Exception e) {
      }
    }
  }

  @Override
  protected void onDestroy() {
    dismissProgressDialog();
    dismissLoadingDialog();
    loadingDialog = null;
    progressDialog = null;
    ActivityObservers.TemperatureUnitNotifier.removeListener(this);
    ActivityObservers.WeatherDataNotifier.removeListener(this);
    super.onDestroy();
  }
}
