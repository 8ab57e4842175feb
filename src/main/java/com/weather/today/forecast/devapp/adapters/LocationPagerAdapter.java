/*
 * Supplies one WeatherHomeFragment page per saved address to a ViewPager. With two or more
 * addresses it adds a copy of the last address before the first page and a copy of the first
 * address after the last, so page p shows address p-1. Fragments are created lazily in getItem and
 * cached in a SparseArray keyed by page position, which resetPages fills with null entries.
 * refreshPage, updatePage and setPageAddress act on a page's cached fragment if one exists, either
 * refreshing its ad visibility or rebinding its address.
 */
package com.weather.today.forecast.devapp.adapters;

import android.util.SparseArray;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.weather.today.forecast.devapp.fragments.WeatherHomeFragment;
import com.weather.today.forecast.devapp.models.Location.Address;

import java.util.ArrayList;

public class LocationPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keyed by page position, not by address index; a null entry means that page's fragment has
     * not been created yet.
     */
    SparseArray<androidx.fragment.app.Fragment> fragments = new SparseArray<>();
    private ArrayList<Address> addresses = new ArrayList<>();
    private boolean circular = true;

    public LocationPagerAdapter(androidx.fragment.app.FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);

        // A null list is replaced with an empty one, which gives a page count of 0.
        this.addresses = addresses;
        if (this.addresses == null)
            this.addresses = new ArrayList<>();

        resetPages();
    }

    private void resetPages() {
        fragments.clear();
        // Three addresses give 5 slots, two of them end copies; a single address gives 1 slot with
        // no copies, and none gives 0.
        int count = addresses.size();
        if (count > 1)
            count += 2;

        // some dummy data
        for (int i = 0; i < count; i++)
            fragments.put(i, null);

    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        int addressPostion = getAddressIndex(position);

        // Each position is created once and then served from the cache. The flag passed is false
        // only for page 1, which is the first real page when end copies exist.
        if (fragments.get(position) == null)
            fragments.put(position, WeatherHomeFragment.newInstance(addresses.get(addressPostion), position != 1));

        return fragments.get(position);
    }

    // the first and last page repeat the last and first address so paging wraps around
    public int getAddressIndex(int position) {
        // With 3 addresses, position 0 maps to 2; position 4 equals the pre-incremented size and
        // maps to 0; position 2 maps to 1. With 1 address, position 0 maps to 0.
        int addressPostion = addresses.size();
        if (position == 0)
            addressPostion = --addressPostion;
        else if (position == ++addressPostion)
            addressPostion = 0;
        else
            addressPostion = position - 1;
        return addressPostion;
    }

    @Override
    public int getCount() {
        // Must match the slot count in resetPages so that every page position has a cache entry.
        int count = addresses.size();
        if (count > 1)
            count += 2;
        return count;
    }

    /**
     * Applies the same position tests as getAddressIndex, but only to decide whether the page is a
     * real one.
     */
    public void refreshPage(int position) {
        int addressPostion = addresses.size();
        boolean update = false;

        if (position == 0) {
            addressPostion = --addressPostion;
            update = addresses.size() == 1;
        } else if (position == ++addressPostion)
            addressPostion = 0;

        else
            update = true;

        // Only real pages refresh their ad visibility. The two end copies are skipped; with a
        // single address, page 0 is the real page.
        if (fragments.get(position) != null && update)
            ((WeatherHomeFragment) fragments.get(position)).updateAdVisibility();
    }

    /**
     * Rebinds both the address and the ad visibility, but only for real pages. The second argument
     * is true for address index 0, so with 3 addresses it is true for page 1.
     */
    public void updatePage(int position) {
        int addressPostion = addresses.size();
        boolean update = false;

        if (position == 0) {
            addressPostion = --addressPostion;
            // With a single address there are no end copies: page 0 is the real page.
            update = addresses.size() == 1;
        } else if (position == ++addressPostion) {
            addressPostion = 0;
        } else {
            addressPostion = position - 1;
            update = true;
        }

        if (fragments.get(position) != null && update) {
            WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
            fragment.updateAddress(addresses.get(addressPostion), addressPostion == 0);
            fragment.updateAdVisibility();
        }
    }

    /**
     * Unlike updatePage, this also rebinds the two end copies and leaves ad visibility alone. With
     * 3 addresses, page 4 gets address 0.
     */
    public void setPageAddress(int position) {
        int addressPostion = addresses.size();


        if (position == 0) {
            addressPostion = --addressPostion;
        } else if (position == ++addressPostion) {
            addressPostion = 0;
        } else {
            addressPostion = position - 1;
        }


        if (fragments.get(position) != null)
            ((WeatherHomeFragment) fragments.get(position)).updateAddress(addresses.get(addressPostion), addressPostion == 0);

    }

    /**
     * The constructor already replaces a null list, so the null branch only matters if the field
     * is set to null some other way.
     */
    public int getAddressCount() {
        if (addresses == null)
            return 0;
        return addresses.size();
    }

}
