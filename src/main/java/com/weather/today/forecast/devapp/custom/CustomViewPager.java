/*
 * A ViewPager whose swiping can be switched off, and which absorbs exceptions from page changes
 * and touch handling instead of throwing them. The two touch hooks both read the pagingEnabled
 * flag that setPagingEnabled sets. While the flag is false, or while there is nothing to page
 * through, both hooks return false, so the pager neither takes nor consumes the gesture.
 * Exceptions from setCurrentItem are logged through DebugLog and then dropped.
 */
package com.weather.today.forecast.devapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {
    /**
     * Starts as true, so swiping works until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public void setCurrentItem(int item) {
        // If the superclass throws, the exception is logged and dropped, and the selected page
        // stays wherever the superclass left it.
        try {
            super.setCurrentItem(item);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            try {
                // No child views, or an adapter that reports zero pages, means there is nothing to
                // scroll. A null adapter on its own does not stop the call to the superclass.
                if (getChildCount() == 0 || (getAdapter() != null && getAdapter().getCount() == 0)) {
                    return false;
                }
                return super.onTouchEvent(event);
            } catch (Exception e) {
                // Any failure inside the superclass touch handling is reported as an unhandled
                // event.
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            try {
                // This is the same guard as in onTouchEvent; returning false here leaves the event
                // with the child views.
                if (getChildCount() == 0 || (getAdapter() != null && getAdapter().getCount() == 0)) {
                    return false;
                }
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
