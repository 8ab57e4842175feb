/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves:
 * the drawing area of a chart, handed to value formatters.
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
