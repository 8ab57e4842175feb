/*
 * Reports a touch on the view at a list position.
 */
package com.weather.today.forecast.devapp.weather.listeners;

import android.view.View;

public interface ItemTouchListener {
    void onItemTouch(View view, int position);
}
