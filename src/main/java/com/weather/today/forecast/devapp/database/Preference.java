/*
 * Keeps the saved places as one Gson list in preferences: each change reads the whole list, edits
 * it and saves it back. getAddressList never returns null, so callers can add to its result
 * directly. MainActivity gets these through ApplicationModules.getAddressList, after the
 * current-location entry.
 */
package com.weather.today.forecast.devapp.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.weather.today.forecast.devapp.models.Location.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved places, in the order they were added, kept as one list in the preferences.
 */
public class Preference {
    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    @SuppressWarnings("unchecked")
    public static List<Address> getAddressList(Context context) {
        List<Address> list = (List<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST,
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
        return list == null ? new ArrayList<Address>() : list;
    }

    public static void addAddress(Context context, Address address) {
        // Appended at the end with no check for a name already saved, so duplicates are kept.
        List<Address> list = getAddressList(context);
        list.add(address);
        PreferenceHelper.saveObjectSPR(list, KEY_ADDRESS_LIST, context);
    }

    public static void removeAddress(Context context, String formattedAddress) {
        // Removes only the first entry with that name and saves even when nothing matched;
        // formattedAddress must not be null.
        List<Address> list = getAddressList(context);
        for (int i = 0; i < list.size(); i++) {
            if (formattedAddress.equals(list.get(i).getFormatted_address())) {
                list.remove(i);
                break;
            }
        }
        PreferenceHelper.saveObjectSPR(list, KEY_ADDRESS_LIST, context);
    }

    public static void removeAddressAt(Context context, int position) {
        List<Address> list = getAddressList(context);
        // A position out of range changes nothing and writes nothing.
        if (position >= 0 && position < list.size()) {
            list.remove(position);
            PreferenceHelper.saveObjectSPR(list, KEY_ADDRESS_LIST, context);
        }
    }
}
