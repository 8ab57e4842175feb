/*
 * Manages the list of saved locations. It loads stored addresses into a RecyclerView adapter, lets
 * the user toggle current-location use, opens a search screen to add addresses, and switches the
 * list into a selection mode to delete them. Changes from the toggle, from the search screen's
 * result and from the adapter's data-change callback all set a shared changed flag, refresh
 * widgets and start the notification service when the ongoing notification is on. Leaving returns
 * RESULT_OK, either with a marker extra when the flag is set or with a tapped address's formatted
 * text.
 */
package com.weather.today.forecast.devapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.FeatureFlags;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.adapters.LocationListAdapter;
import com.weather.today.forecast.devapp.adapters.LocationListAdapter.DataChangeListener;
import com.weather.today.forecast.devapp.helper.AdHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.Preference;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.service.NotificationService;
import com.weather.today.forecast.devapp.weather.ActivityObservers;
import com.weather.today.forecast.devapp.weather.listeners.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MyLocationActivity extends BaseActivity implements DataChangeListener, ItemClickListener {

    Toolbar toolbar;
    private LinearLayout bannerLayout;
    private LinearLayout addLocationLayout;
    private ToggleButton currentLocationToggle;
    private ImageView editLocationIcon;
    private ImageView deleteLocationIcon;
    private RecyclerView locationRecycler;
    /**
     * In-memory copy of the stored addresses shown by the adapter. It is never null after
     * initViews, because every reload replaces a null or empty stored list with a fresh ArrayList.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private LocationListAdapter locationAdapter;
    private Address selectedAddress;
    /**
     * True while the list is in selection mode for deletion. It is passed to each new adapter, so
     * a rebuilt adapter starts in the same mode.
     */
    private boolean deleteMode = false;
    private boolean currentLocationEnabled = false;
    /**
     * Set by the toggle, by a successful search result and by onDataChanged. On exit it adds the
     * KEY_ADDRESS_LIST_BE_CHANGED extra to the returned Intent.
     */
    private boolean addressListChanged = false;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is attached in onResume, so it is attached again each time the screen comes
        // back to the foreground, and only while the ads flag is on.
        showBannerAd();
    }

    private void showBannerAd() {
        if (FeatureFlags.adsEnabled) {
            AdHelper.attachBannerView(bannerLayout, ActivityObservers.locationBannerAd);
        }
    }

    private void initViews() {
        // The stored list is cast to ArrayList, and a null or empty one is swapped for a new empty
        // ArrayList, so the adapter and the size checks below always get a list.
        addressList = (ArrayList<Address>) Preference.getAddressList(this);
        if (addressList == null || addressList != null && addressList.size() == 0) {
            addressList = new ArrayList<>();
        }
        if (addressList.size() > 0)
            selectedAddress = addressList.get(0);
        toolbar = findViewById(R.id.toolbar_edit);
        bannerLayout = findViewById(R.id.ll_banner_edit);
        addLocationLayout = findViewById(R.id.ll_add_location);
        currentLocationToggle = findViewById(R.id.tg_current_location);
        editLocationIcon = findViewById(R.id.iv_edit_location);
        deleteLocationIcon = findViewById(R.id.iv_delete_location);
        locationRecycler = findViewById(R.id.rv_my_location);
        // The activity is passed as context and twice more, matching the DataChangeListener and
        // ItemClickListener it implements; this is how onDataChanged and onItemClick are reached.
        locationAdapter = new LocationListAdapter(this, addressList, deleteMode, this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        locationRecycler.setLayoutManager(linearLayoutManager);
        locationRecycler.setItemAnimator(new DefaultItemAnimator());
        locationRecycler.setAdapter(locationAdapter);
        locationAdapter.refresh();
        // The delete icon starts hidden. The edit icon shows at the end of this method when there
        // are addresses to delete.
        deleteLocationIcon.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger the listener's saving, widget refresh or service start.
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        currentLocationToggle.setChecked(currentLocationEnabled);
        // Each user change persists KEY_CURRENT_LOCATION and mirrors it into
        // currentLocationEnabled. It then marks current weather data as needing an update,
        // refreshes all widgets and starts the notification service if it is enabled.
        currentLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                addressListChanged = true;
                if (isChecked) {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());
                    currentLocationEnabled = true;
                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getContext());
                    currentLocationEnabled = false;
                }
                PreferenceHelper.saveKeyWeatherDataCurAllChange(getContext(), ApplicationModules.IS_NEED_UPDATE_CURRENT);
                WeatherUtils.updateAllWidgets(getContext());
                startNotificationServiceIfEnabled();
            }
        });



        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        editLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDeleteMode();
            }
        });

        deleteLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, tapping delete only leaves selection mode and brings back
                // the edit icon. Otherwise the deletion is handed to the adapter's confirmDelete.
                if (locationAdapter != null) {
                    if (locationAdapter.isSelectionEmpty()) {
                        deleteMode = false;
                        deleteLocationIcon.setVisibility(View.GONE);
                        editLocationIcon.setVisibility(View.VISIBLE);
                        locationAdapter.setSelectionMode(false);
                    } else {
                        locationAdapter.confirmDelete(0);
                    }
                }
            }
        });

        addLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // Request code 115 ties this launch to onActivityResult, which reloads the list
                // only for a RESULT_OK answer under that code.
                startActivityForResult(intent, 115);
            }
        });
        // The edit icon shows only when there is at least one address to delete.
        editLocationIcon.setVisibility(addressList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public synchronized void finishOnce() {
        finishWithResult();
    }

    private void finishWithResult() {
        boolean currentLocationEnable = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        // Java binds && before ||, so the screen closes when current location is on, or when
        // something is stored and addressList is not empty. Example: toggle off and nothing stored
        // gives the toast and the screen stays; toggle on with no addresses closes with RESULT_OK.
        if (Preference.getAddressList(getContext()) != null && (addressList == null || addressList.size() != 0) || currentLocationEnable) {
            Intent data = new Intent();
            setResult(Activity.RESULT_OK, data);
            if (addressListChanged) {
                data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            finish();
        } else {
            Toast.makeText(getContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded from storage and a new adapter is built. The old adapter's selected
        // addresses are carried over, so a selection made in delete mode survives the rebuild.
        if (resultCode == RESULT_OK && requestCode == 115) {
            addressListChanged = true;
            addressList = (ArrayList<Address>) Preference.getAddressList(this);
            if (addressList == null || addressList != null && addressList.size() == 0)
                addressList = new ArrayList<>();
            List<String> selectedAddresses = new ArrayList<>();
            if (locationAdapter != null) {
                selectedAddresses = locationAdapter.getSelectedAddresses();
            }
            locationAdapter = new LocationListAdapter(MyLocationActivity.this, addressList, deleteMode, this, this);
            locationAdapter.setSelectedAddresses(selectedAddresses);
            locationRecycler.setAdapter(locationAdapter);
            locationAdapter.refresh();

            // Icons follow the reloaded list: both are hidden when it is empty, the delete icon
            // shows in delete mode, and otherwise the edit icon shows.
            if (addressList == null || addressList != null && addressList.size() == 0) {
                editLocationIcon.setVisibility(View.GONE);
                deleteLocationIcon.setVisibility(View.GONE);
            } else if (deleteMode) {
                deleteLocationIcon.setVisibility(View.VISIBLE);
            } else {
                editLocationIcon.setVisibility(View.VISIBLE);
            }
            WeatherUtils.updateAllWidgets(getContext());
            startNotificationServiceIfEnabled();
        }
    }

    private void startNotificationServiceIfEnabled() {
        // The service starts only when the ongoing-notification preference is on.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            startService(new Intent(this, NotificationService.class));
        }
    }

    private void enterDeleteMode() {
        // Switch the list into selection mode for deleting addresses, hide the edit icon and show
        // the delete icon
        if (!deleteMode) {
            deleteMode = true;
            editLocationIcon.setVisibility(View.GONE);
            deleteLocationIcon.setVisibility(View.VISIBLE);
            UtilsLib.showToast(MyLocationActivity.this, getString(R.string.lbl_select_addresses_to_delete));
            // Repeated taps do nothing because of the deleteMode guard. An adapter is created in
            // selection mode only when none exists; otherwise the existing one is switched over.
            if (locationAdapter == null) {
                locationAdapter = new LocationListAdapter(MyLocationActivity.this, addressList, deleteMode, this, this);
                locationRecycler.setAdapter(locationAdapter);
            } else {
                locationAdapter.setSelectionMode(deleteMode);
            }
            locationAdapter.refresh();
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean isLongClick) {
        // Tapping a row returns that address's text as KEY_FORMATTED_ADDRESS with RESULT_OK and
        // closes without the check in finishWithResult. The position indexes addressList, so it
        // must match what the adapter shows.
        if (view.getId() == R.id.ll_my_location) {
            Intent data = new Intent();
            if (addressListChanged) {
                data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            data.putExtra("KEY_FORMATTED_ADDRESS", addressList.get(position).getFormatted_address());
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onDataChanged() {
        // In delete mode the list is reloaded from storage and the adapter rebuilt over it.
        if (deleteMode) {
            // Copying into a new ArrayList keeps addressList apart from the list Preference
            // returned. Outside delete mode, neither addressList nor the adapter is replaced.
            List<Address> storedAddresses = Preference.getAddressList(getContext());
            if (storedAddresses == null || storedAddresses != null && storedAddresses.size() == 0)
                addressList = new ArrayList<>();
            else
                addressList = new ArrayList<>(storedAddresses);
            locationAdapter = new LocationListAdapter(MyLocationActivity.this, addressList, deleteMode, this, this);
            locationRecycler.setAdapter(locationAdapter);
        }
        addressListChanged = true;
        // With no addresses left both icons are hidden, so neither editing nor deleting can start
        // on an empty list.
        if (addressList.size() == 0) {
            editLocationIcon.setVisibility(View.GONE);
            deleteLocationIcon.setVisibility(View.GONE);
        } else {
            if (deleteMode) {

            }
        }
        WeatherUtils.updateAllWidgets(getContext());
        startNotificationServiceIfEnabled();
    }

}
