/*
 * Holds one address component's long and short names plus its list of type strings, all empty by
 * default.
 */
package com.weather.today.forecast.devapp.models.CurrentLocation;

import java.util.ArrayList;

public class Components {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<>();
}
