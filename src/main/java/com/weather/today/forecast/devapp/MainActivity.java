/*
 * Runs the main screen: a pager of weather pages, one per entry of
 * ApplicationModules.getAddressList, with the current-location entry first when that setting is
 * on. With more than one address the pager has two extra end pages, and onPageShown jumps from
 * them to the matching real page, so swiping wraps around. The pager adapter shares addressList,
 * so showAddresses rebuilds it and refreshCurrentAddress refills it in place. The current place
 * comes from an IP lookup, answered in onRequestSuccess, and from LocationService, whose broadcast
 * triggers a refresh. Detail screens are fragments in fl_container_home, and while one is present
 * the pages are hidden.
 */
package com.weather.today.forecast.devapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.weather.today.forecast.devapp.activities.BaseActivity;
import com.weather.today.forecast.devapp.activities.MyLocationActivity;
import com.weather.today.forecast.devapp.activities.SearchLocationActivity;
import com.weather.today.forecast.devapp.adapters.LocationPagerAdapter;
import com.weather.today.forecast.devapp.custom.CustomViewPager;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.fragments.DailyWeatherFragment;
import com.weather.today.forecast.devapp.fragments.HourlyLocationFragment;
import com.weather.today.forecast.devapp.fragments.HourlyWeatherFragment;
import com.weather.today.forecast.devapp.fragments.NavigationDrawerFragment;
import com.weather.today.forecast.devapp.helper.FragmentUtils;
import com.weather.today.forecast.devapp.helper.PermissionHelper;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.Location.Geometry;
import com.weather.today.forecast.devapp.models.Location.Location;
import com.weather.today.forecast.devapp.models.LocationNetwork;
import com.weather.today.forecast.devapp.network.LocationFinder;
import com.weather.today.forecast.devapp.network.RequestType;
import com.weather.today.forecast.devapp.radar.RadarActivity;
import com.weather.today.forecast.devapp.service.LocationService;
import com.weather.today.forecast.devapp.weather.listener.LockSettingsListener;

import java.util.ArrayList;

import butterknife.ButterKnife;

/**
 * The main screen: a page per address (the current location first), the navigation drawer, and the
 * detail screens opened over the pages.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.Callbacks, LockSettingsListener {
    /**
     * Request codes that tell onActivityResult whether the saved-locations screen or the search
     * screen answered.
     */
    private static final int REQUEST_MY_LOCATION = 116;
    private static final int REQUEST_ADD_LOCATION = 117;

    /**
     * Set in onCreate and never cleared here; onDestroy compares against it to tell whether a
     * newer instance has taken over.
     */
    private static MainActivity mainInstance;

    /**
     * Shown while the IP lookup for the current place runs, and toggled by updateRefreshState.
     */
    FrameLayout mProgressLoading;

    public DailyWeatherFragment dailyWeatherFragment;
    public HourlyWeatherFragment hourlyWeatherFragment;
    public HourlyLocationFragment hourlyLocationFragment;
    /**
     * Set when opened from the weather news "app settings" link: the drawer then turns daily news
     * off once without asking.
     */
    public boolean turnOffNewsWithoutConfirm = false;

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private View homeContent;
    private ImageView backgroundImage;
    private View addLocationView;
    private CustomViewPager viewPager;
    private LocationPagerAdapter pagerAdapter;
    /**
     * The adapter holds this same list, so it is refilled in place when only an entry changes.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    /**
     * Gets the lock-screen changes relayed by onLockSettingChanged; while it is null those changes
     * are dropped.
     */
    private LockSettingsListener lockListener;

    /**
     * Null before the first onCreate.
     */
    public static MainActivity getMainInstance() {
        return mainInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated: the drawer fragment in it reads it when constructed.
        mainInstance = this;
        // Paired with markUninitialized in onDestroy.
        BaseApplication.markInitialized();
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        homeContent = findViewById(R.id.ll_home_content);
        backgroundImage = findViewById(R.id.iv_background_home);
        addLocationView = findViewById(R.id.iv_add_location_home);
        viewPager = findViewById(R.id.view_pager_home);

        // The drawer fragment comes from the inflated layout, so this lookup only works after
        // setContentView.
        NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        navigationDrawerFragment.setLockSettingsListener(this);

        addLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is handled in onActivityResult, which rebuilds the pages and shows
                // the added place.
                startActivityForResult(new Intent(MainActivity.this, SearchLocationActivity.class), REQUEST_ADD_LOCATION);
            }
        });

        // A detail screen covers the pages; when it is popped the pages and the drawer come back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // An empty container means the last detail screen was popped; the drawer is
                // unlocked in case it was locked while that screen was up.
                if (getSupportFragmentManager().findFragmentById(R.id.fl_container_home) == null) {
                    homeContent.setVisibility(View.VISIBLE);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    homeContent.setVisibility(View.GONE);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });

        // On a widget launch, meaning KEY_HAS_WIDGET is true, the widget's address name picks the
        // starting page; otherwise showAddresses gets null and falls back to the first address.
        Bundle extras = getIntent().getExtras();
        String selectedAddress = null;
        if (extras != null && extras.getBoolean("KEY_HAS_WIDGET")) {
            selectedAddress = extras.getString("KEY_LOCATION_WIDGET");
        }
        showAddresses(selectedAddress);

        // Only the presence of the key matters, not its value.
        if (extras != null && extras.containsKey("OPEN_APP_SETTINGS")) {
            turnOffNewsWithoutConfirm = true;
            drawerLayout.openDrawer(GravityCompat.START);
        }

        // Registered before detectCurrentLocation starts the service, so an address it broadcasts
        // right away is not missed; unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("com.droidteam.weather.location.service");
        registerReceiver(locationReceiver, filter);
        detectCurrentLocation();
    }

    /**
     * Rebuilds the pages from the address list and shows the one with the given name, or the first.
     */
    private void showAddresses(String formattedAddress) {
        // A fresh copy, so the new adapter and this field share one list object from here on.
        addressList = new ArrayList<>(ApplicationModules.getAddressList(this));
        pagerAdapter = new LocationPagerAdapter(getSupportFragmentManager(), addressList);
        viewPager.setAdapter(pagerAdapter);

        int page = pageOf(formattedAddress);
        // When the name is null or not found: page 1 (the first real address) if the pages wrap,
        // else page 0. Example: three addresses and no match gives page 1; a single address gives
        // 0.
        viewPager.setCurrentItem(page >= 0 ? page : addressList.size() > 1 ? 1 : 0, false);
        // The page fragments exist only after the pager's first layout.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageShown(viewPager.getCurrentItem());
            }
        });
    }

    /**
     * The page of the address with that name, or -1. With more than one address the real pages are
     * 1..n; the end pages repeat for wrapping.
     */
    private int pageOf(String formattedAddress) {
        // Example: for addresses A, B, C a search for "B" stops at index 1 and returns page 2; for
        // B alone it returns 0, since one address has no wrap pages. A null name never matches,
        // because only non-null entries are compared with equals.
        for (int i = 0; i < addressList.size(); i++) {
            if (addressList.get(i).getFormatted_address() != null && addressList.get(i).getFormatted_address().equals(formattedAddress)) {
                return addressList.size() > 1 ? i + 1 : 0;
            }
        }
        return -1;
    }

    /**
     * Pages 0 and count+1 are wrap copies. Example with three addresses: pages run 0 to 4; landing
     * on 0 jumps to page 3 (the last address) and landing on 4 jumps to page 1. The jump selects a
     * new page, so onPageSelected calls this again and the real page is then refreshed. With no
     * addresses nothing happens.
     */
    private void onPageShown(int position) {
        int count = pagerAdapter.getAddressCount();
        if (count > 1 && position == 0) {
            viewPager.setCurrentItem(count, false);
        } else if (count > 1 && position == count + 1) {
            viewPager.setCurrentItem(1, false);
        } else if (count > 0) {
            pagerAdapter.setPageAddress(position);
            pagerAdapter.refreshPage(position);
        }
    }

    private Address getShownAddress() {
        // The adapter turns the pager position into a list index; null when there are no
        // addresses.
        if (addressList.isEmpty()) return null;
        return addressList.get(pagerAdapter.getAddressIndex(viewPager.getCurrentItem()));
    }

    /**
     * The current-location entry has no coordinates until a place is found: by IP, and by the
     * device location when permitted (LocationService broadcasts the address it saves).
     */
    private void detectCurrentLocation() {
        // Nothing is looked up unless slot 0 is the current-location entry. The IP lookup runs
        // only while that entry has no coordinates, but the service is started on every call once
        // permission is granted.
        if (addressList.isEmpty() || !addressList.get(0).isCurrentAddress) return;
        if (addressList.get(0).getGeometry() == null) {
            mProgressLoading.setVisibility(View.VISIBLE);
            new LocationFinder(this).detectLocation(this);
        }
        if (PermissionHelper.getInstance().hasLocationPermission(this)) {
            LocationService.startLocationWork(this, new Intent(this, LocationService.class));
        }
    }

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCurrentAddress();
        }
    };

    private void refreshCurrentAddress() {
        ArrayList<Address> addresses = new ArrayList<>(ApplicationModules.getAddressList(this));
        // A different count means an entry was added or removed, so a new adapter is needed and
        // the name shown before is kept. With an equal count the shared list is refilled and the
        // shown page refreshed.
        if (addresses.size() != addressList.size()) {
            Address shown = getShownAddress();
            showAddresses(shown == null ? null : shown.getFormatted_address());
            return;
        }
        // The list is cleared and refilled instead of reassigned, because the adapter holds this
        // same list object.
        addressList.clear();
        addressList.addAll(addresses);
        onPageShown(viewPager.getCurrentItem());
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response, String source) {
        super.onRequestSuccess(requestType, response, source);
        // Only the IP lookup is handled here; other request types go to the superclass alone.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            mProgressLoading.setVisibility(View.GONE);
            try {
                LocationNetwork location = new Gson().fromJson(response, LocationNetwork.class);
                Address address = new Address();
                address.isCurrentAddress = true;
                // City and country are joined with a comma and no space.
                address.setFormatted_address(location.getCity() + "," + location.getCountry());
                address.setGeometry(new Geometry(new Location(location.getLatitude(), location.getLongitude())));
                // getAddressList returns this saved object as the current-location entry, so
                // refreshCurrentAddress right after picks it up; apply makes the value readable at
                // once.
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", this);
                PreferenceHelper.saveKeyWeatherDataCurAllChange(this, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                refreshCurrentAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestError(RequestType requestType, int statusCode, String message) {
        super.onRequestError(requestType, statusCode, message);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            mProgressLoading.setVisibility(View.GONE);
        }
    }

    public View getAddLocationView() {
        return addLocationView;
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setBackgroundImage(int drawableRes, boolean hideBgImage) {
        // When hideBgImage is true the resource argument is ignored.
        if (hideBgImage) {
            backgroundImage.setVisibility(View.GONE);
        } else {
            backgroundImage.setVisibility(View.VISIBLE);
            backgroundImage.setImageResource(drawableRes);
        }
    }

    public void setHomeBackgroundResource(int drawableRes) {
        // Changes the image without touching visibility, so a hidden background stays hidden.
        backgroundImage.setImageResource(drawableRes);
    }

    public void updateRefreshState(boolean refreshed) {
        // true hides the progress overlay; false shows it.
        mProgressLoading.setVisibility(refreshed ? View.GONE : View.VISIBLE);
    }

    public void addFragment(Fragment fragment, boolean addToBackStack) {
        // Replaces whatever is in the detail container and tags it with the fragment's class name;
        // the back stack listener then hides the pages.
        FragmentUtils.replaceFragment(fragment, addToBackStack, fragment.getClass().getSimpleName(),
                getSupportFragmentManager(), R.id.fl_container_home);
    }

    public void onLocationClick() {
        onNavigationDrawerItemSelected(0);
    }

    public void openRadar() {
        Address address = getShownAddress();
        // Does nothing when there are no addresses or the shown one has no coordinates yet, such
        // as the current-location entry before a fix.
        if (address == null || address.getGeometry() == null) return;
        Intent intent = new Intent(this, RadarActivity.class);
        intent.putExtra("ADDRESS_NAME", address.getFormatted_address());
        intent.putExtra("ADDRESS_LAT", address.getGeometry().getLocation().getLat());
        intent.putExtra("ADDRESS_LNG", address.getGeometry().getLocation().getLng());
        startActivity(intent);
    }

    public void setLockListener(LockSettingsListener lockListener) {
        // Only one listener is kept; a new call replaces the previous one.
        this.lockListener = lockListener;
    }

    @Override
    public void onLockSettingChanged(boolean isLockScreen, String tag) {
        // Relayed to the drawer, which keeps its lock toggle in step.
        if (lockListener != null) {
            lockListener.onLockSettingChanged(isLockScreen, tag);
        }
    }

    /**
     * 0 is the saved locations screen (the drawer locks itself closed first); 1 is home, already
     * shown.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        if (position == 0) {
            startActivityForResult(new Intent(this, MyLocationActivity.class), REQUEST_MY_LOCATION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MY_LOCATION) {
            // Unlocked on every result, a cancel included, because the drawer locked itself before
            // that screen opened.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (resultCode == Activity.RESULT_OK && data != null) {
                String selected = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                // When the list changed, the pages are rebuilt around the name chosen there, or
                // else the one shown before, and the current place is looked up again since its
                // entry may be new. Otherwise the pager just moves to the chosen name, and stays
                // put when that name is not found.
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    Address shown = getShownAddress();
                    showAddresses(selected != null ? selected : shown == null ? null : shown.getFormatted_address());
                    detectCurrentLocation();
                } else {
                    int page = pageOf(selected);
                    if (page >= 0) viewPager.setCurrentItem(page, false);
                }
            }
        } else if (requestCode == REQUEST_ADD_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
            Address added = (Address) data.getSerializableExtra("KEY_ADD_ADDRESS_SEARCH");
            // Without the extra the pages are rebuilt with the default page.
            showAddresses(added == null ? null : added.getFormatted_address());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow of a detail screen's toolbar.
        if (item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, before any fragment is popped or the screen is left.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    /**
     * The Back key closes the drawer or the detail screen first, and leaves only from the pages.
     */
    @Override
    protected synchronized void finishOnce() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START) || getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onBackPressed();
        } else {
            super.finishOnce();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(locationReceiver);
        // A newer MainActivity (started with CLEAR_TOP) may already be running.
        if (mainInstance == this) {
            BaseApplication.markUninitialized();
        }
        super.onDestroy();
    }
}
