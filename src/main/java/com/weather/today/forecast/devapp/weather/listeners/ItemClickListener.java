/*
 * One callback for taps and long presses, told apart by isLongClick.
 */
package com.weather.today.forecast.devapp.weather.listeners;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position, boolean isLongClick);
}
