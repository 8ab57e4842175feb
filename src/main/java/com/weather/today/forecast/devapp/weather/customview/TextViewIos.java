/*
 * Adds no behaviour of its own: the three constructors only pass their arguments to
 * AppCompatTextView, so it inflates from XML and is styled there like any text view.
 */
package com.weather.today.forecast.devapp.weather.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of the news popup's temperature.
 */
public class TextViewIos extends AppCompatTextView {
    public TextViewIos(Context context) {
        super(context);
    }

    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewIos(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
