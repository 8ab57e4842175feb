/*
 * Ties the now, hourly and daily parts to the place's time zone; every field except updatedTime
 * and addressFormatted is read-only.
 */
package com.weather.today.forecast.devapp.models.weather;

import java.io.Serializable;

/**
 * Forecast reply of the proxy (types 2 and 5), parsed with Gson. updatedTime and addressFormatted
 * are set by the app after parsing and kept in the cache.
 */
public class WeatherEntity implements Serializable {
    /**
     * Zone id for the timeZoneId arguments of formatTime, formatDate and getDayName.
     */
    private String timezone;
    private String offset;
    /**
     * Each part has no default, so it is null when the reply lacks it.
     */
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private long updatedTime;
    private String addressFormatted;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
