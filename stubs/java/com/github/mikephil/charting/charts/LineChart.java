/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves: a line chart view. It holds the data it is given and draws each line data set as a plain
 * line through its points, x from the first to the last point across the width and y between the
 * left axis minimum and maximum (the data's own range where they are not set), with the value
 * label of each point above it. No axes, grid, legend or description are drawn, and it takes no
 * touches.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Only redraws in this stub; MPAndroidChart also computes the axis ranges from the data again
     * first.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * These setters ignore their argument in this stub, while MPAndroidChart uses them to switch
     * dragging, scaling, pinch zoom, touch, the grid background and drag deceleration.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            List<Entry> values = set.getValues();
            if (values == null || values.isEmpty()) {
                continue;
            }
            float textSize = set.getValueTextSize() * density;
            float minX = values.get(0).getX();
            float maxX = values.get(values.size() - 1).getX();
            // Each data set is scaled to its own y range here, while MPAndroidChart plots all sets
            // against the shared range of their axis.
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (Entry entry : values) {
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
            if (axisLeft.getAxisMinimum() != null) {
                minY = axisLeft.getAxisMinimum();
            }
            if (axisLeft.getAxisMaximum() != null) {
                maxY = axisLeft.getAxisMaximum();
            }
            float left = getPaddingLeft() + textSize;
            float right = getWidth() - getPaddingRight() - textSize;
            float top = getPaddingTop() + textSize * 2;
            float bottom = getHeight() - getPaddingBottom();

            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            valuePaint.setColor(set.getValueTextColor());
            valuePaint.setTextSize(textSize);
            valuePaint.setTextAlign(Paint.Align.CENTER);

            Path path = new Path();
            for (int j = 0; j < values.size(); j++) {
                Entry entry = values.get(j);
                float x = maxX == minX ? (left + right) / 2 : left + (entry.getX() - minX) / (maxX - minX) * (right - left);
                float y = maxY == minY ? (top + bottom) / 2 : bottom - (entry.getY() - minY) / (maxY - minY) * (bottom - top);
                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                String label = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(entry.getY(), entry, i, viewPortHandler)
                        : String.valueOf(entry.getY());
                canvas.drawText(label, x, y - textSize / 2, valuePaint);
            }
            canvas.drawPath(path, linePaint);
        }
    }
}
