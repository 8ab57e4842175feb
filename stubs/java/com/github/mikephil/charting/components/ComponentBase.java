/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves:
 * a part of a chart that can be switched off.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    /**
     * Only stored in this stub and never read, while MPAndroidChart skips drawing a disabled
     * component.
     */
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
