/*
 * Lists saved addresses in one of two modes. In normal mode each row shows a delete button and row
 * taps go to the ItemClickListener. In selection mode the delete buttons are hidden, and taps
 * toggle rows in and out of a list of selected formatted-address strings, with selected rows
 * highlighted. Every deletion first asks for confirmation in a dialog. Confirming removes either
 * all selected addresses or the single tapped one from Preference storage, then notifies the
 * DataChangeListener.
 */
package com.weather.today.forecast.devapp.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.database.Preference;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.weather.listeners.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.LocationViewHolder> {

    private Context context;
    private boolean selectionMode = false;
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Selection is keyed by the formatted address string, so two rows with the same formatted
     * address are highlighted and toggled together.
     */
    private List<String> selectedAddresses = new ArrayList<>();
    private ItemClickListener clickListener;
    private DataChangeListener changeListener;

    public LocationListAdapter(Context context, ArrayList<Address> addresses, boolean selectionMode, ItemClickListener clickListener, DataChangeListener changeListener) {
        this.context = context;
        this.addresses = addresses;
        this.selectionMode = selectionMode;
        this.clickListener = clickListener;
        this.changeListener = changeListener;
    }

    public List<String> getSelectedAddresses() {
        // Returns the live list rather than a copy, so changes made by the caller show up on the
        // next bind.
        return selectedAddresses;
    }

    public void setSelectedAddresses(List<String> selectedAddresses) {
        // The adapter keeps this very list, so the clear in setSelectionMode also empties the
        // caller's list.
        this.selectedAddresses = selectedAddresses;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // The selection is cleared on every mode switch, entering or leaving. A full rebind then
        // updates both the delete buttons and the highlights.
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LocationViewHolder holder, final int position) {
        // Rows are recycled, so the background is reset first. Without this, a row that was
        // highlighted would stay highlighted when rebound to an unselected address.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));

        if (selectionMode) {
            holder.deleteButton.setVisibility(View.GONE);
            // The highlight is applied only when this row's formatted address is in the selection
            // list.
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address()))
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));

        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        holder.addressText.setText(addresses.get(position).getFormatted_address());
        // The handler captures this bind's position, which confirmDelete uses outside selection
        // mode.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside selection mode clickListener is called without a null check, so it must
                // be non-null whenever selection mode can be off.
                if (selectionMode)
                    toggleSelection(addresses.get(position).getFormatted_address());
                else
                    clickListener.onItemClick(v, position, false);
            }
        });
    }

    /**
     * Adds the address if it is absent, otherwise removes one occurrence. A full rebind then
     * redraws the highlights.
     */
    private void toggleSelection(String address) {
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else
            selectedAddresses.add(address);
        notifyDataSetChanged();
    }


    /**
     * In selection mode the position argument is ignored and the whole selection is deleted
     * instead.
     */
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The mode is read when the delete button is pressed, not when the dialog was
                // opened.
                if (selectionMode)
                    deleteSelectedAddresses();
                else
                    deleteAddress(position);
            }
        });
        // AlertDialog buttons dismiss the dialog on their own, so Cancel needs no body.
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Removes each selected address from Preference by its string. The adapter's own addresses
     * list is left unchanged and no notify call is made here, so the change listener is the only
     * signal.
     */
    private void deleteSelectedAddresses() {
        for (int i = 0; i < selectedAddresses.size(); i++)
            Preference.removeAddress(context, selectedAddresses.get(i));
        selectedAddresses.clear();
        changeListener.onDataChanged();
    }

    /**
     * The in-memory list and Preference are both cut at the same index, so the two must hold the
     * addresses in the same order.
     */
    private void deleteAddress(int position) {
        try {
            addresses.remove(position);
            Preference.removeAddressAt(context, position);
            notifyItemRemoved(position);
            // Rebinds the rows from the removed index onward so their click handlers capture the
            // shifted positions.
            notifyItemRangeChanged(position, addresses.size());
            changeListener.onDataChanged();
        } catch (Exception e) {
            // Any exception, for example from an out-of-range index, is printed and the steps
            // after it are skipped.
            e.printStackTrace();
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Called after a deletion so the owner can react to the changed address data.
     */
    public interface DataChangeListener {
        void onDataChanged();
    }

    /**
     * Holds the row's views so each bind does not repeat the findViewById lookups.
     */
    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private ImageView deleteButton;
        private LinearLayout container;

        public LocationViewHolder(View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.tvInfoLocation);
            deleteButton = itemView.findViewById(R.id.ivDelete);
            container = itemView.findViewById(R.id.ll_my_location);
        }

    }

}
