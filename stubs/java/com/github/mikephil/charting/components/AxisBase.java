/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves:
 * an axis. The stand-in draws no axis, grid or labels; a set minimum and maximum fix the range of
 * the plotted values.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected int gridColor;
    /**
     * Null until set in this stub; in MPAndroidChart getAxisMinimum returns a float that is worked
     * out from the data.
     */
    protected Float axisMinimum;
    protected Float axisMaximum;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public Float getAxisMaximum() {
        return axisMaximum;
    }
}
