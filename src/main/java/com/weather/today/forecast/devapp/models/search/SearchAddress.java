/*
 * Serializable pairing of a key string with a results list that stays null until assigned.
 */
package com.weather.today.forecast.devapp.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {
    public String key = "";
    public List<SearchAddressEntity> results;
}
