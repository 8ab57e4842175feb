/*
 * Holds a guide step's description text and drawable resource id, made Parcelable so it can travel
 * in a fragment's arguments Bundle. writeToParcel writes the text and then the id, and the Parcel
 * constructor reads them back in that same order; the two orders must match. CREATOR rebuilds
 * instances from a Parcel.
 */
package com.weather.today.forecast.devapp.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetGuideStep implements Parcelable {

    public String text;
    public int iconResId;

    public WidgetGuideStep(String text, int iconResId) {
        this.text = text;
        this.iconResId = iconResId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeInt(this.iconResId);
    }

    protected WidgetGuideStep(Parcel in) {
        this.text = in.readString();
        this.iconResId = in.readInt();
    }

    public static final Creator<WidgetGuideStep> CREATOR = new Creator<WidgetGuideStep>() {
        @Override
        public WidgetGuideStep createFromParcel(Parcel source) {
            return new WidgetGuideStep(source);
        }

        @Override
        public WidgetGuideStep[] newArray(int size) {
            return new WidgetGuideStep[size];
        }
    };
}
