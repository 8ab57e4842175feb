/*
 * Hides the soft keyboard when a touch is released outside the focused text field, and remembers
 * the most recently created or resumed activity in a static field. It forwards activity results to
 * every attached fragment before the default handling, and turns the back key into a finish that a
 * flag keeps from repeating. The network callbacks are empty, so subclasses override only the ones
 * they use.
 */
package com.weather.today.forecast.devapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.today.forecast.devapp.network.RequestType;
import com.weather.today.forecast.devapp.network.WeatherListener;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, WeatherListener {
    /**
     * Set in both onCreate and onResume, so it points at whichever activity most recently reached
     * either callback.
     */
    private static BaseActivity instance;
    /**
     * Guard for finishOnce; onStop resets it so a later back press can finish again.
     */
    private boolean finishing = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is captured before dispatch because the touch can move focus, and the keyboard is
        // only hidden when an EditText was focused beforehand.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts raw screen coordinates into the view's parent coordinates. For example, raw
            // x 500, left 20 and screen x 100 give 420, which is then compared against getLeft and
            // getRight.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                // Failures, such as a window with no focused view, are ignored so touch dispatch
                // still returns normally.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means fragments and other saved state are not
        // restored after recreation.
        super.onCreate(null);
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Each non-null fragment receives the result before the activity's own default
            // handling runs.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finishing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return super.onKeyDown(keyCode, event);
        } else {
            // A back press goes through finishOnce and is reported as not handled, while every
            // other key keeps the default behaviour.
            finishOnce();
        }
        return false;
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response, String source) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    //region Get Instance & Context
    public static BaseActivity getInstance() {
        return instance;
    }

    //region Finish
    protected synchronized void finishOnce() {
        // Repeated back presses before onStop call finish only once.
        if (finishing) return;
        finishing = true;
        super.finish();
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onRequestError(RequestType requestType, int statusCode, String message) {
    }
}
