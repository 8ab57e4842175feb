/*
 * Reports a view's new checked state to the list's owner.
 */
package com.weather.today.forecast.devapp.weather.listeners;

import android.view.View;

public interface ItemCheckListener {
    void onItemChecked(View view, boolean checked);
}
