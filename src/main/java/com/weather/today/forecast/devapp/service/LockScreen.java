/*
 * Shows a full-screen weather overlay as a lock screen from a plain started service. onCreate
 * checks the overlay permission and adds two windows, a zero-sized touch blocker and the inflated
 * layout. It then shows cached weather from preferences and requests fresh weather for the first
 * saved address. The pager adapter and its page and swipe listeners are created on the first
 * showWeather call, and later calls only pass new data. Fully opening the swipe, or tapping the
 * unlock or action buttons, stops the service and removes both windows through onDestroy.
 */
package com.weather.today.forecast.devapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.weather.today.forecast.devapp.BaseApplication;
import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.adapters.LockScreenPagerAdapter;
import com.weather.today.forecast.devapp.network.WeatherListener;
import com.weather.today.forecast.devapp.network.WeatherLoader;
import com.weather.today.forecast.devapp.network.RequestType;
import com.weather.today.forecast.devapp.helper.StoreLinks;
import com.weather.today.forecast.devapp.helper.NotificationPermissionChecker;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;
import com.weather.today.forecast.devapp.weather.listeners.ItemCheckListener;
import com.weather.today.forecast.devapp.weather.indicator.CirclePageIndicatorLockScreen;
import com.weather.today.forecast.devapp.weather.indicator.PageChangeCallback;
import com.flaviofaria.kenburnsview.KenBurnsView;

import java.util.List;

public class LockScreen extends Service
        implements
        Response.ErrorListener,
        LockScreenPagerAdapter.Callback,
        WeatherListener, ItemCheckListener, PageChangeCallback {
    /**
     * Preference key holding 1 once the user has been sent to the overlay settings screen; it
     * reads 0 by default.
     */
    private final String overlayPermissionKey = "FLAG_GRANT_OVERLAY_PERMISSION";
    private WeatherEntity weatherEntity;
    /**
     * Starts empty and is replaced by the first saved address in refreshWeather; onRequestSuccess
     * reads it when saving weather.
     */
    private Address address = new Address();
    /**
     * touchBlockerView is a bare View added as a 0x0 window, and rootView holds the inflated
     * lock-screen layout; onDestroy removes both.
     */
    private View rootView, touchBlockerView;
    private ViewPager viewPager;
    private KenBurnsView backgroundView;
    private SwipeRefreshLayout refreshLayout;
    private LockScreenPagerAdapter pagerAdapter;
    /**
     * Set in onCreate and used by onDestroy to remove the views. addViews fetches its own manager
     * from the same context.
     */
    private WindowManager windowManager;
    private NotificationPermissionChecker permissionChecker;
    private CirclePageIndicatorLockScreen pageIndicator;
    private Context context;
    private SwipeLayout swipeLayout;
    private PreferenceHelper preferences = new PreferenceHelper();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Adds nothing to the superclass; all setup happens in onCreate.
     */
    @Override
    public void onStart(Intent intent, final int startid) {
        super.onStart(intent, startid);

    }

    /**
     * Any stored value of 1 or more means the settings screen was already shown.
     */
    private boolean isOverlayFlagSet() {
        int flag = SharedPreference.getInt(context, overlayPermissionKey, 0);
        return flag >= 1;
    }

    /**
     * Below M, or with the overlay permission granted, the windows are added. On the first attempt
     * without it, the user is sent to the overlay settings and false is returned. If they were
     * sent before, the lock-screen preference is turned off, ServiceLockScreen is stopped and the
     * unlock broadcast is sent, so the feature is switched off instead of asking again.
     */
    public boolean startLockScreenIfAllowed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {

                if (isOverlayFlagSet()) {
                    preferences.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);

                    if (WeatherUtils.isServiceRunning(context, ServiceLockScreen.class)) {
                        context.stopService(new Intent(context, ServiceLockScreen.class));
                    }
                    Intent intent = new Intent("com.weather.today.forecast.devapp.unlock");
                    sendBroadcast(intent);
                    return false;
                }

                //ask for setting
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // NEW_TASK is required because startActivity is called from a service, not from an
                // activity.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

                //remember that the user was already sent to the settings
                SharedPreference.setInt(context, overlayPermissionKey, 1);

                return false;
            } else {
                return addViews();

            }
        }
        return addViews();
    }

    /**
     * Returns true only when both windows were added.
     */
    public boolean addViews() {

        // Checked again because adding an overlay window without the permission throws. Both adds
        // share one try, so if the first fails, rootView is not added. From Android O only
        // TYPE_APPLICATION_OVERLAY is allowed.
        if (RuntimePermissions.checkOverlayPermission(this)) {
            try {
                // Zero-sized and unfocusable, added before the full-screen window. Before O it
                // uses TYPE_SYSTEM_OVERLAY, while the main window uses TYPE_SYSTEM_ALERT.
                WindowManager.LayoutParams topTouchBlocker = new WindowManager.LayoutParams(
                        0, 0,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);

                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(touchBlockerView, topTouchBlocker);

                // Full-screen window. FLAG_WATCH_OUTSIDE_TOUCH reports touches outside it, and
                // FLAG_NOT_TOUCH_MODAL lets those touches pass to windows behind.
                final WindowManager.LayoutParams lockScreenParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                windowManager.addView(rootView, lockScreenParams);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        permissionChecker = new NotificationPermissionChecker(context);
        touchBlockerView = new View(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated before startLockScreenIfAllowed because addViews adds rootView; a null parent
        // works since the window manager supplies the layout params.
        rootView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_lock_screen, null);

        // Views are wired and data loaded only when the windows were added; otherwise the service
        // stops itself at once.
        boolean started = startLockScreenIfAllowed();
        if (started) {
            initViews();
            // Cached weather is shown immediately. It may be null, in which case showWeather
            // builds an empty adapter until the network answer arrives.
            weatherEntity = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", new com.google.gson.reflect.TypeToken<WeatherEntity>() {
            }.getType(), context);
            showWeather(weatherEntity);
            refreshWeather();

            // Hides system bars by API level: the old STATUS_BAR_HIDDEN flag on Honeycomb, and the
            // hide-navigation, fullscreen and sticky immersive flags from Ice Cream Sandwich
            // onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }

        } else {
            stopSelf();
        }
    }

    private void initViews() {
        swipeLayout = rootView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = rootView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = rootView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = rootView.findViewById(R.id.indicator_lock);
        float density = getResources().getDisplayMetrics().density;
        // The indicator radius is 5 dp converted to pixels, e.g. 15 px at density 3.0.
        pageIndicator.setRadius(5 * density);

        // The pull-to-refresh gesture is disabled; setRefreshing in refreshWeather still shows the
        // spinner.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWeather();
            }
        });

        // Consumes every touch on the indicator, so its own touch handling never runs and tapping
        // it does not change pages.
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        setLeftSwipeMode();
    }

    /**
     * On page 0, unlocking is a drag of img_background from the left edge; all other edges are
     * disabled.
     */
    private void setLeftSwipeMode() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    /**
     * Mirror of setLeftSwipeMode for page 1, dragging from the right edge.
     */
    private void setRightSwipeMode() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    /**
     * Called by the adapter when page content is touched; asks swipeLayout's parents not to
     * intercept, so the content keeps the gesture.
     */
    @Override
    public void onContentTouch() {
        if (swipeLayout != null) {
            DebugLog.loge("");
            swipeLayout.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Pages other than 0 and 1 leave the swipe mode unchanged.
     */
    private void updateSwipeDirection() {
        if (viewPager.getCurrentItem() == 0) {
            setLeftSwipeMode();

        } else if (viewPager.getCurrentItem() == 1) {
            setRightSwipeMode();

        }
    }

    private void refreshWeather() {
        // Each response callback turns the spinner off. If no address has coordinates, no request
        // is sent and the spinner stays on.
        refreshLayout.setRefreshing(true);
        List<Address> addressList = ApplicationModules.getAddressList(context);

        // Uses the first saved address. With none, the previous value is kept, which is initially
        // an empty Address.
        if (addressList != null && !addressList.isEmpty())
            address = addressList.get(0);

        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            // Offline only shows a toast; the request is still sent.
            if (!WeatherUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, (getString(R.string.network_not_found)), Toast.LENGTH_LONG).show();
            }
            new WeatherLoader(RequestType.LOCK_WEATHER, this).fetchWeather(lat, lng, 0);
        }
    }

    @Override
    public void onItemChecked(View v, boolean isActionUnlock) {
        // Each action except Done stops the service and calls onDestroy directly, so both windows
        // go away at once.
        switch (v.getId()) {

            case R.id.iv_camera_lock:
                // If the app is not running, its launcher activity is started. Otherwise
                // MainActivity is finished and restarted in a cleared task, but only when
                // BaseApplication is not initialized.
                if (!WeatherUtils.isAppRunning(context, "com.weather.today.forecast.devapp")) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.weather.today.forecast.devapp");
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);//null pointer check in case package name was not found
                    }
                } else {

                    if (!BaseApplication.isInitialized()) {
                        MainActivity.getMainInstance().finish();
                        Intent backIntent = new Intent(LockScreen.this, MainActivity.class);
                        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(backIntent);
                    }
                }

                stopSelf();
                onDestroy();
                break;

            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                StoreLinks.openStoreListing(context);
                break;

            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                StoreLinks.shareApp(context);
                break;

            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;

            case R.id.tvDoneLock:
                // Done closes the overlay only when the lock-screen preference is off, and then
                // broadcasts unlock.
                boolean enabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
                if (!enabled) {
                    stopSelf();
                    onDestroy();
                    Intent intent = new Intent("com.weather.today.forecast.devapp.unlock");
                    sendBroadcast(intent);
                }
                break;

        }
    }

    @Override
    public void onDestroy() {
        // Each removal has its own try, so failing on one window, such as one never added, still
        // lets the other be removed. This method can run twice, since the handlers call it after
        // stopSelf and the system calls it again.
        try {
            if (rootView != null && windowManager != null)
                windowManager.removeView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (touchBlockerView != null && windowManager != null)
                windowManager.removeView(touchBlockerView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Releases the adapter's time-tick registration; the adapter exists only if showWeather
        // ran.
        if (pagerAdapter != null)
            pagerAdapter.unregisterTimeTick();

        super.onDestroy();
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response, String params) {
        if (requestType.equals(RequestType.LOCK_WEATHER)) {
            refreshLayout.setRefreshing(false);
            // A parse failure gives null and leaves the shown data unchanged.
            weatherEntity = WeatherUtils.parseWeather(response);
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());

                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    // The key joins the coordinates with a comma, e.g. 37.77 and -122.42 give
                    // "37.77,-122.42".
                    String latlng = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                    ApplicationModules.getInstants().saveWeatherData(this, latlng, weatherEntity);
                }

                showWeather(weatherEntity);
            }
            refreshLayout.setRefreshing(false);
        }
    }

    private void showWeather(WeatherEntity weather) {
        // The listeners below are added with the adapter, on the first call only.
        boolean firstShow = pagerAdapter == null;

        if (weather != null) {

            // The background image is chosen from the current conditions icon.
            int image = WeatherUtils.getBackgroundImage(weather.getCurrently().getIcon());
            backgroundView.setImageResource(image);

            String addr = weather.getAddressFormatted();
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, weather, addr, this, this, this, permissionChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        } else {
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, null, null, this, this, this, permissionChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }

        // Data is pushed on every call, including null, so later calls refresh the existing
        // adapter instead of creating one.
        pagerAdapter.updateWeatherData(weather, weather != null ? weather.getAddressFormatted() : null);
        if (!firstShow) return;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSwipeDirection();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int dx, int dy) {

                // Fades the pager linearly over a 300 px drag: dx = 150 gives alpha (300 - 150) /
                // 300 = 0.5, and dx = 300 gives 0.
                float distance = 300.00f;
                float norm = Math.abs(dx);
                float alpha = (distance - norm) / distance;
                viewPager.setAlpha(alpha);

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // A fully opened swipe counts as unlocking.
                onUnlock();
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Restores full opacity when the swipe springs back.
                viewPager.setAlpha(1);

            }
        });
    }

    // Called when the request fails.
    @Override
    public void onErrorResponse(VolleyError error) {
        // Only the spinner is reset; the shown weather stays as it was.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRequestError(RequestType requestType, int errorCode, String errorDescription) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onUnlockTouch() {
        // Lets the unlock control keep the gesture instead of the pager turning pages.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onUnlock() {
        // Same teardown as the buttons: stopSelf plus a direct onDestroy, so the windows are
        // removed now.
        stopSelf();
        onDestroy();
    }
}
