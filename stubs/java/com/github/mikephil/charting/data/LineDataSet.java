/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves:
 * the points of one line with its style. The stand-in draws the line in its colour and width and
 * the value labels in their size and colour; circles and fill are not drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private List<Entry> values;
    private final String label;
    private boolean drawCircles = true;
    private boolean drawFilled;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private float valueTextSize = 9f;
    private int valueTextColor = Color.BLACK;
    private IValueFormatter valueFormatter;
    private Drawable fillDrawable;
    private int fillColor;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Stored as given in this stub; MPAndroidChart limits the width to a range and turns it from
     * dp into pixels when it is set.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    /**
     * Kept in dp in this stub, where MPAndroidChart turns the size into pixels when it is set.
     */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public void setFillDrawable(Drawable drawable) {
        this.fillDrawable = drawable;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public List<Entry> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    /** In dp. */
    public float getLineWidth() {
        return lineWidth;
    }

    /** In dp. */
    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
