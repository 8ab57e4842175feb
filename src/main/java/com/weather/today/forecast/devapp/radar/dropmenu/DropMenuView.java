/*
 * Drop-down panel that lists radar overlay types in a two-column grid and persists the user's
 * choice. On construction it inflates its layout and loads the types from RadarTypeProvider. It
 * then reads the saved type from PreferenceHelper and finally builds the adapter. When a row is
 * tapped it checks network access, saves the new type, refreshes the highlight and notifies the
 * RadarTypeListener.
 */
package com.weather.today.forecast.devapp.radar.dropmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.base.BaseWidget;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.helpers.radar.RadarTypeProvider;
import com.weather.today.forecast.devapp.models.radar.RadarType;
import com.weather.today.forecast.devapp.radar.RadarTypeListener;
import com.weather.today.forecast.devapp.radar.adapter.RadarTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class DropMenuView extends BaseWidget implements DropMenuCallback {
    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * The adapter is given this same list instance, so loadRadarTypes must refill it in place
     * rather than replace it.
     */
    private List<RadarType> types = new ArrayList<>();
    private RadarTypeAdapter adapter;
    private RadarTypeListener listener;
    private String selectedType = "";

    public DropMenuView(Context context, RadarTypeListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        initView();
    }

    public void initView() {
        // Inflated without a parent and then added with addView, so the root's layout params come
        // from addView's defaults and not from the XML.
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);
        // Must run before initViews, because the adapter is built from types and selectedType.
        loadRadarTypes();
        initViews();
    }

    private void loadRadarTypes() {
        types.clear();
        types.addAll(RadarTypeProvider.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        // Fall back to the first radar type when none is saved yet
        if (selectedType.isEmpty()) {
            // This assumes the provider returns at least one type; an empty list makes get(0)
            // throw IndexOutOfBoundsException.
            selectedType = types.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }


    @Override
    protected void initViews() {
        adapter = new RadarTypeAdapter(context, types, this, selectedType);
        recyclerView = rootView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onTypeSelected(RadarType radarType) {
        // With no network the selection is refused: nothing is saved, the highlight stays put and
        // the listener is not called.
        if (!UtilsLib.isNetworkConnect(this.context)) {
            UtilsLib.showToast(this.context, this.context.getString(R.string.network_not_found));
            return;
        } else {
            // The choice is saved before the listener is told, so anything the listener reads from
            // PreferenceHelper already holds the new type.
            selectedType = radarType.type;
            PreferenceHelper.setRadarType(this.context, radarType.type);
            adapter.setSelectedType(selectedType);
            listener.onRadarTypeSelected(radarType);
        }
    }
}
