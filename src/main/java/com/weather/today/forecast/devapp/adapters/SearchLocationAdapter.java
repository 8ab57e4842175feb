/*
 * Backs an AdapterView list of address search results, showing each formatted address and
 * reporting taps to the ItemClickListener with the row position. It follows the BaseAdapter
 * recycling pattern. A new row is inflated only when no convertView is offered, and the row's
 * looked-up views travel with it in its tag.
 */
package com.weather.today.forecast.devapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.weather.listeners.ItemClickListener;

import java.util.ArrayList;

public class SearchLocationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Address> addresses;
    private ItemClickListener clickListener;

    public SearchLocationAdapter(Context context, ArrayList<Address> addresses, ItemClickListener clickListener) {
        this.context = context;
        this.addresses = addresses;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new SearchViewHolder();
            // With a null root, the item's own layout_ attributes are not applied against the
            // parent.
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_search_location, null);
            holder.addressText = view.findViewById(R.id.tv_info_location_search);
            holder.container = view.findViewById(R.id.ll_item_search);
            view.setTag(holder);
        } else {
            view = convertView;
            // The tag holds the holder that was stored when this row was first inflated.
            holder = (SearchViewHolder) view.getTag();
        }
        Address address = addresses.get(position);
        holder.addressText.setText(address.getFormatted_address());
        // The listener is replaced on every getView, so a recycled row reports its current
        // position. clickListener must be non-null.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            clickListener.onItemClick(v, position, false);
            }
        });
        return view;
    }

    /**
     * Carries a row's looked-up views in its tag so that recycled rows skip findViewById.
     */
    public class SearchViewHolder {
        LinearLayout container;
        TextView addressText;
    }
}
