/*
 * A chart value formatter that labels each plotted value as a whole number followed by a
 * degree-style marker character. It ignores the entry, the data set index and the view port.
 */
package com.weather.today.forecast.devapp.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class RoundedValueFormatter implements IValueFormatter {

    private Context context;

    public RoundedValueFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        StringBuilder builder = new StringBuilder();
        // Math.round on a float rounds half up to an int, so 23.5 gives 24 and -2.5 gives -2.
        builder.append(Math.round(value));
        // The marker is added only on API 21 and newer; older devices show the bare number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.append("ᵒ");
        }
        return builder.toString().trim();
    }
}
