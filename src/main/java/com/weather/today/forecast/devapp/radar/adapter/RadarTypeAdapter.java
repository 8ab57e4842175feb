/*
 * RecyclerView adapter for the grid of radar types in the drop menu. Each row shows a type's title
 * and icon. The row whose type equals selectedType, ignoring case, gets the active icon, an active
 * background and black text, and every other row gets the plain style with white text. Tapping a
 * row forwards its RadarType to the DropMenuCallback. The adapter does not change the selection
 * itself; the callback owner must call setSelectedType.
 */
package com.weather.today.forecast.devapp.radar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.models.radar.RadarType;
import com.weather.today.forecast.devapp.radar.dropmenu.DropMenuCallback;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeViewHolder> {
    private List<RadarType> types;
    private Context context;
    private DropMenuCallback listener;
    /**
     * Compared by string against RadarType.type rather than by position, so the highlight follows
     * the type even if the list order changes.
     */
    private String selectedType;

    public RadarTypeAdapter(Context context, List<RadarType> types, DropMenuCallback listener, String selectedType) {
        this.context = context;
        this.types = types;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    /**
     * Rebinds every row, because both the old and the new selected rows have to change style.
     */
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public RadarTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);

        return new RadarTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RadarTypeViewHolder holder, int position) {
        final RadarType type = types.get(position);
        holder.titleView.setText(type.title);
        // type.type must be non-null here. A null selectedType matches no row, so no row is
        // highlighted.
        if (type.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(type.iconActive);
            holder.containerView.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(type.icon);
            holder.containerView.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }
        // A new listener is set on each bind, so the handler always refers to the RadarType
        // currently shown in that recycled row.
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTypeSelected(type);
            }
        });

    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    /**
     * Every row uses the same layout, so one view type is enough.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ViewGroup containerView;

        public RadarTypeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_type_map_radar);
            iconView = itemView.findViewById(R.id.iv_type_map_radar);
            containerView = itemView.findViewById(R.id.view_type_radar_item);
        }
    }


}
