/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves:
 * a data set of a line chart.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
