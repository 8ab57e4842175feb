/*
 * Drives the app's navigation drawer. It shows menu rows that open screens, sharing, feedback,
 * store pages and dialogs, plus toggles that save settings through PreferenceHelper and start or
 * stop the lock-screen service, notification alarms and the ongoing notification service. The host
 * must implement Callbacks (checked in onAttach) and be a MainActivity (cast in onCreate). The
 * host must also call setUp() to wire the DrawerLayout into the static fields that closeDrawer(),
 * selectItem() and onClick() use. Toggle state is refreshed from preferences in onResume, the
 * unlock broadcast, EventBus events and the host's lock listener, with ignoreToggleEvents raised
 * around programmatic changes to the lock-screen toggle.
 */
package com.weather.today.forecast.devapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.weather.today.forecast.devapp.FeatureFlags;
import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.helper.AlarmScheduler;
import com.weather.today.forecast.devapp.helper.NotificationPermissionChecker;
import com.weather.today.forecast.devapp.helper.PermissionHelper;
import com.weather.today.forecast.devapp.helper.StoreLinks;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.models.Event;
import com.weather.today.forecast.devapp.models.Settings;
import com.weather.today.forecast.devapp.news.WeatherNewsHelper;
import com.weather.today.forecast.devapp.service.ServiceLockScreen;
import com.weather.today.forecast.devapp.weather.ActivityObservers;
import com.weather.today.forecast.devapp.widget_guide.AppWidgetsGuideActivity;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, com.weather.today.forecast.devapp.weather.listener.LockSettingsListener {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Shared preference tracking whether the user has manually opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Static, so every instance shares the DrawerLayout passed to the most recent setUp() call; it
     * stays null until then, which is why closeDrawer() and selectItem() check it.
     */
    public static androidx.drawerlayout.widget.DrawerLayout drawerLayout;
    /**
     * Drawer child view that setUp() looks up by fragment id; closeDrawer() and selectItem() pass
     * it to closeDrawer().
     */
    public static View drawerContainer;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private Callbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private static androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    /**
     * Loaded in onCreate and set to true the first time onDrawerOpened runs, which also persists
     * it under PREF_USER_LEARNED_DRAWER.
     */
    private boolean drawerLearned;
    /**
     * Index handed to Callbacks.onNavigationDrawerItemSelected: onClick uses 1 for the home row
     * and 0 for the location row. It survives recreation through onSaveInstanceState and onCreate.
     */
    private int selectedPosition = 1;
    /**
     * Inflated layout from onCreateView; initViews() reads every child view from it, so
     * initViews() must not run before inflation.
     */
    private View rootView;

    /**
     * Banner container that hideFullVersionBanner() hides in the full version.
     */
    private View fullVersionLayout;
    /**
     * Built in onCreate and asked before each notification toggle acts; when notifications are
     * off, the handlers only show a toast.
     */
    private NotificationPermissionChecker notificationChecker;

    /**
     * Assigned in initViews(), so onResume, the unlock receiver and the unit and format callbacks
     * all need onCreateView to have run first.
     */
    private ToggleButton temperatureToggle, timeFormatToggle, lockScreenToggle, notificationToggle, notificationOngoingToggle,
            hideBgToggle, dailyNewsToggle;
    /**
     * Raised just before a programmatic setChecked on the lock-screen toggle. Only
     * onLockScreenToggled reads it: it clears the flag and returns, so exactly one lock-toggle
     * change is swallowed. If setChecked does not change the state, no listener fires and the
     * caller has to lower the flag itself.
     */
    private boolean ignoreToggleEvents = false;

    /**
     * Holds the tag last passed to onLockSettingChanged.
     */
    private String pendingTag;
    /**
     * Called without a null check by onLockScreenToggled and the turn-off dialog, so it must be
     * set before the user changes the lock-screen toggle.
     */
    private com.weather.today.forecast.devapp.weather.listener.LockSettingsListener lockSettingsListener;
    private MainActivity hostActivity;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    /**
     * Supplies the listener told about lock-screen changes that this fragment starts. The
     * lock-screen paths need it set before they run.
     */
    public void setLockSettingsListener(com.weather.today.forecast.devapp.weather.listener.LockSettingsListener lockSettingsListener) {
        this.lockSettingsListener = lockSettingsListener;
    }

    /**
     * Re-reads five toggles from stored settings each time the fragment becomes visible, because
     * services, broadcasts or other screens may have changed them. Only the lock-screen handler
     * respects ignoreToggleEvents here. A notification or hide-background toggle whose state
     * differs from its stored value still runs its own handler.
     */
    @Override
    public void onResume() {
        super.onResume();
        ignoreToggleEvents = true;

        // KEY_NOTIFICATION is written as the string "true" or "false" by onNotificationToggled;
        // parseBoolean gives false for any other value, including a missing one.
        notificationToggle.setChecked(Boolean.parseBoolean(preferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        notificationOngoingToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        dailyNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(getContext()));
        hideBgToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", getActivity()));
        // Lowers the flag in case the lock toggle already matched its stored value, so no handler
        // consumed it.
        ignoreToggleEvents = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepare NotificationPermissionChecker
        notificationChecker = new NotificationPermissionChecker(getContext());

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false on first launch, so the first manual opening of the drawer records the
        // flag.
        drawerLearned = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // Reads the value that onSaveInstanceState() writes under the same key.
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // add filter to receive unlock broadcasts
        hostActivity = (MainActivity) getActivity();
        // Registered on the same MainActivity instance that onDestroy() unregisters from. The cast fails
        // unless the host is a MainActivity.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.weather.today.forecast.devapp.unlock"));
        // enable options menu
        setHasOptionsMenu(true);

        // register for EventBus events
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    /**
     * Undoes both registrations from onCreate before the superclass tears down.
     */
    @Override
    public void onDestroy() {
        // Must match the registration in onCreate(Bundle). unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        hostActivity.unregisterReceiver(unlockReceiver);

        // un-register event
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // listen to unlock broadcasts
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {

        // Triggered by the "com.weather.today.forecast.devapp.unlock" action registered in
        // onCreate; it resyncs the lock-screen and notification toggles with their stored values.
        @Override
        public void onReceive(Context context, Intent intent) {
            ignoreToggleEvents = true;

            // update state
            lockScreenToggle.setChecked(Boolean.parseBoolean(preferenceHelper.getStringKey("KEY_LOCK_SCREEN", getActivity())));
            notificationToggle.setChecked(Boolean.parseBoolean(preferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
            // Clears the flag when the lock toggle did not change, since then onLockScreenToggled
            // never consumed it.
            ignoreToggleEvents = false;
        }
    };

    /**
     * Registered in onCreate but the toggle exists only after onCreateView, so an event arriving
     * in between is dropped by the null check. ThreadMode.MAIN delivers it on the UI thread, where
     * setChecked is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED && dailyNewsToggle != null)
            dailyNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(getContext()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreate so the selected index survives recreation.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container that the fragment manager
        // provides.
        rootView = inflater.inflate(com.weather.today.forecast.devapp.R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        // init views, add listeners
        initViews();
        // receive events when changing lock screen settings on main activity
        hostActivity.setLockListener(this);
        // hostActivity is the MainActivity captured in onCreate, which runs before onCreateView,
        // so it is already set here.
        return rootView;
    }

    /**
     * Looks up the rows and toggles, attaches click listeners, sets each toggle's starting state,
     * and only then attaches the toggle listeners, so the initial setChecked calls run no
     * handlers.
     */
    public void initViews() {

        // get views
        TextView tvVersion = rootView.findViewById(com.weather.today.forecast.devapp.R.id.tv_version);
        // Any failure reading the package info leaves the version label with its layout text.
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            tvVersion.setText(getResources().getString(com.weather.today.forecast.devapp.R.string.app_version) + " " + packageInfo.versionName);
        } catch (Exception e) {
        }

        LinearLayout llNavigation = rootView.findViewById(com.weather.today.forecast.devapp.R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(com.weather.today.forecast.devapp.R.id.llHome);
        LinearLayout llShare = rootView.findViewById(com.weather.today.forecast.devapp.R.id.llShare);
        LinearLayout llFeedback = rootView.findViewById(com.weather.today.forecast.devapp.R.id.llfeedback);
        LinearLayout llReportProblem = rootView.findViewById(com.weather.today.forecast.devapp.R.id.ll_report_problem);
        LinearLayout llRate = rootView.findViewById(com.weather.today.forecast.devapp.R.id.llRate);
        LinearLayout llMoreApp = rootView.findViewById(com.weather.today.forecast.devapp.R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(com.weather.today.forecast.devapp.R.id.llLocation);
        LinearLayout llGetFullVersion = rootView.findViewById(com.weather.today.forecast.devapp.R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = rootView.findViewById(com.weather.today.forecast.devapp.R.id.llWeatherRadar);
        LinearLayout llWidgets = rootView.findViewById(com.weather.today.forecast.devapp.R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = rootView.findViewById(com.weather.today.forecast.devapp.R.id.ll_unit_settings);

        fullVersionLayout = rootView.findViewById(com.weather.today.forecast.devapp.R.id.rl_get_full_version);
        temperatureToggle = rootView.findViewById(com.weather.today.forecast.devapp.R.id.tgTemperature);
        timeFormatToggle = rootView.findViewById(com.weather.today.forecast.devapp.R.id.tg_time_format_menu);
        lockScreenToggle = rootView.findViewById(com.weather.today.forecast.devapp.R.id.tg_lock_screen);
        notificationToggle = rootView.findViewById(com.weather.today.forecast.devapp.R.id.tg_alarm);
        notificationOngoingToggle = rootView.findViewById(com.weather.today.forecast.devapp.R.id.tg_notifi_ongoing);
        dailyNewsToggle = rootView.findViewById(com.weather.today.forecast.devapp.R.id.tg_daily_weather_news);
        hideBgToggle = rootView.findViewById(com.weather.today.forecast.devapp.R.id.tg_hide_bg);

        // The radar row is hidden below API 19 (KITKAT).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            llWeatherRadar.setVisibility(View.GONE);
        }

        // add listeners
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llGetFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llWidgets.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);

        // init toggles, add listeners
        Type settingsType = new com.google.gson.reflect.TypeToken<Settings>() {}.getType();
        // Reads the stored Settings object through a Gson TypeToken; a missing entry falls back to
        // a default Settings instance.
        Settings settingsObject = (Settings) preferenceHelper.getObjectSPR("KEY_SETTINGS", settingsType, getContext());
        if (settingsObject == null) settingsObject = new Settings();
        // Picks the source of the toggles' starting values: stored keys when "KEY_REMEMBER" parses
        // as true, otherwise the Settings object. The value is also captured by the temperature
        // and time-format listeners, which save changes only when it was true at this moment.
        boolean settingsRemembered = Boolean.parseBoolean(preferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // Sets clickability and a provisional ongoing state from the system notification
        // permission. Both branches of the next if reassign the ongoing toggle, so that
        // provisional value does not last.
        if (notificationChecker.areNotificationsEnabled()) {
            notificationToggle.setClickable(true);
            notificationOngoingToggle.setChecked(true);
        } else {
            // disable daily alarm toggle button, un-check ongoing toggle button
            notificationToggle.setClickable(false);
            notificationOngoingToggle.setChecked(false);
        }

        // Example: remembered settings with KEY_FORMAT_TIME_12H "true" and
        // KEY_FAHRENHEIT_TEMPERATURE missing give a checked 12-hour toggle and an unchecked
        // Fahrenheit toggle.
        if (settingsRemembered) {
            timeFormatToggle.setChecked(Boolean
                    .parseBoolean(preferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureToggle.setChecked(Boolean
                    .parseBoolean(preferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            notificationToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_NOTIFICATION", getActivity()));
            notificationOngoingToggle
                    .setChecked(Boolean.parseBoolean(preferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())));
            lockScreenToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            timeFormatToggle.setChecked(settingsObject.isTimeFormat12);
            temperatureToggle.setChecked(settingsObject.isTemperatureF);
            notificationToggle.setChecked(settingsObject.isDailyNotification);
            notificationOngoingToggle.setChecked(settingsObject.isOngoingNotification);
            lockScreenToggle.setChecked(settingsObject.isLockScreen);
        }

        // add listeners to toggle buttons
        temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onTemperatureToggled(settingsRemembered, buttonView, isChecked));

        // These listeners are attached after the initial states above are set, so those setChecked
        // calls did not reach any handler; later calls do.
        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onTimeFormatToggled(settingsRemembered, buttonView, isChecked));

        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onLockScreenToggled(buttonView, isChecked));

        notificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onNotificationToggled(buttonView, isChecked));

        notificationOngoingToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onNotificationOngoingToggled(buttonView, isChecked));

        hideBgToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onHideBgToggled(buttonView, isChecked));

        dailyNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onDailyNewsToggled(buttonView, isChecked));

        // hide banner Get full version
        hideFullVersionBanner();
    }

    /**
     * Saves the unit as a "true"/"false" string, restarts the ongoing notification service when
     * that toggle is on, refreshes all widgets, then tells unit observers. Nothing is saved when
     * settings were not remembered at initViews time.
     */
    private void onTemperatureToggled(boolean rememberCheck, CompoundButton buttonView, boolean isChecked) {
        // only apply changes when settings are remembered
        if (rememberCheck) {
            if (isChecked)
                preferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
            else
                preferenceHelper
                        .saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());

            if (notificationOngoingToggle.isChecked())
                AlarmScheduler.startNotificationService(getContext());
            WeatherUtils.updateAllWidgets(getContext());
            // If this fragment's onTemperatureUnitChanged is reached, it sets the toggle to the
            // value just saved, which is no change and so runs no handler.
            ActivityObservers.TemperatureUnitNotifier.onTemperatureUnitChanged();
        }
    }

    /**
     * Same flow as the temperature handler, except widgets and observers are updated before the
     * ongoing service restarts.
     */
    private void onTimeFormatToggled(boolean rememberCheck, CompoundButton buttonView, boolean isChecked) {
        // only apply changes when settings are remembered
        if (rememberCheck) {
            if (isChecked)
                preferenceHelper
                        .saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
            else
                preferenceHelper
                        .saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());

            WeatherUtils.updateAllWidgets(getContext());
            ActivityObservers.TimeFormatNotifier.onTimeFormatChanged();

            if (notificationOngoingToggle.isChecked())
                AlarmScheduler.startNotificationService(getContext());
        }
    }

    /**
     * Turning on starts the lock screen only when permission is already granted; otherwise it
     * requests permission. Turning off is deferred to a confirmation dialog, so the toggle shows
     * unchecked before the user decides.
     */
    private void onLockScreenToggled(CompoundButton buttonView, boolean isChecked) {
        // Consumes a one-shot suppression, so programmatic changes skip permission checks, service
        // start and the off dialog.
        if (ignoreToggleEvents) {
            ignoreToggleEvents = false;
            return;
        }
        if (isChecked) {
            if (WeatherUtils.hasLockScreenPermission(getActivity())) {
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                lockSettingsListener.onLockSettingChanged(true, "LOCK_SETTINGS");
                startLockScreen();
            } else {
                // The toggle stays checked without a saved setting, and the next state change of
                // this toggle will be swallowed by the check above.
                ignoreToggleEvents = true;
                WeatherUtils.requestLockScreenPermission(getActivity());
            }
        } else {
            confirmLockScreenOff();
        }
    }

    /**
     * If notifications are disabled, only a toast is shown: the toggle keeps its new state and
     * nothing is saved. initViews makes the toggle unclickable in that case, but programmatic
     * setChecked calls still reach this method.
     */
    private void onNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        // check current state of daily notification
        if (notificationChecker.areNotificationsEnabled()) {
            // enable or disable daily alarm
            if (isChecked) {
                AlarmScheduler.scheduleDailyAlarms(getContext());
                preferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());
            } else {
                AlarmScheduler.cancelDailyAlarms(getContext());
                preferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());
            }
        } else {
            Toast.makeText(getActivity(), com.weather.today.forecast.devapp.R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirrors the daily notification handler but saves a boolean key and starts or stops the
     * ongoing notification service instead of alarms.
     */
    private void onNotificationOngoingToggled(CompoundButton buttonView, boolean isChecked) {
        if (notificationChecker.areNotificationsEnabled()) {
            if (isChecked) {
                // start service
                AlarmScheduler.startNotificationService(getContext());
                preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
            } else {
                // stop service
                AlarmScheduler.stopNotificationService(getContext());
                preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
            }
        } else
            Toast.makeText(getActivity(), com.weather.today.forecast.devapp.R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
    }

    /**
     * Saves the preference, then notifies the background observer so screens showing the
     * background can react.
     */
    private void onHideBgToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            preferenceHelper.saveBooleanSPR("KEY_HIDE_BG_IMAGE", true, getActivity());
        else
            preferenceHelper.saveBooleanSPR("KEY_HIDE_BG_IMAGE", false, getActivity());
        ActivityObservers.BackgroundImageObserver.onHideBackgroundChanged();
    }

    /**
     * Enabling writes only when news is currently off. Disabling either turns it off at once, when
     * the host set turnOffNewsWithoutConfirm, or asks for confirmation. getContext() is cast to
     * MainActivity, so the host must be one.
     */
    private void onDailyNewsToggled(CompoundButton buttonView, boolean isChecked) {
        // on/off daily news
        if (isChecked) {
            if (!WeatherNewsHelper.isWeatherNewsEnabled(getContext()))
                WeatherNewsHelper.setWeatherNewsEnabled(getContext(), true);
        } else {
            if (WeatherNewsHelper.isWeatherNewsEnabled(getContext())) {
                if (((MainActivity) getContext()).turnOffNewsWithoutConfirm) {
                    // News is disabled before the toggle is unchecked. If setChecked(false)
                    // changes the state, the re-entrant call finds news already off and does
                    // nothing. The host flag is then cleared, so it skips the dialog only once.
                    WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
                    dailyNewsToggle.setChecked(false);
                    ((MainActivity) getContext()).turnOffNewsWithoutConfirm = false;
                } else {
                    // show dialog
                    showDailyNewsDialog();
                }
            }
        }
    }

    /**
     * Re-checks the toggle first. Because news is still enabled, the re-entrant
     * onDailyNewsToggled(true) does nothing. Turn off runs the confirm handler; Keep has no
     * action, which leaves both the toggle and the setting on.
     */
    public void showDailyNewsDialog() {
        dailyNewsToggle.setChecked(true);
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext()).title(com.weather.today.forecast.devapp.R.string.lbl_daily_weather_news)
                .content(com.weather.today.forecast.devapp.R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(com.weather.today.forecast.devapp.R.string.txt_turn_off).onNegative((dialog, which) -> onDailyNewsDialogConfirmed(dialog, which))
                .positiveText(com.weather.today.forecast.devapp.R.string.txt_keep).build().show();
    }

    /**
     * Disables news before unchecking the toggle, for the same re-entrancy reason as the
     * no-confirm path in onDailyNewsToggled.
     */
    private void onDailyNewsDialogConfirmed(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
        dailyNewsToggle.setChecked(false);
    }

    /**
     * Public so callers can hide the banner again after the full-version flag changes; it does
     * nothing while the flag is false.
     */
    public void hideFullVersionBanner() {
        if (FeatureFlags.isFullVersion)
            fullVersionLayout.setVisibility(View.GONE);
    }

    /**
     * Shows a toast, starts ServiceLockScreen, then asks for phone-state permission only if it is
     * not yet granted.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), com.weather.today.forecast.devapp.R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();

        // start lock screen service
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);

        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
        }
    }

    /**
     * The dialog cannot be dismissed without a choice. Turn off stops the service, saves false and
     * notifies the listener. Keep raises the flag before re-checking the toggle, so the re-entrant
     * onLockScreenToggled(true) returns early instead of re-running the permission check and
     * restarting the service.
     */
    private void confirmLockScreenOff() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(com.weather.today.forecast.devapp.R.string.txt_off_lock_screen);
        builder.setPositiveButton(getContext().getString(com.weather.today.forecast.devapp.R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockSettingsListener.onLockSettingChanged(false, "LOCK_SETTINGS");
            }
        });
        builder.setNegativeButton(getContext().getString(com.weather.today.forecast.devapp.R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ignoreToggleEvents = true;
                lockScreenToggle.setChecked(true);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Removes any fragment tagged "dialog" and adds the transaction to the back stack. After 500
     * ms it shows a new UnitSettingsDialog, whose show(transaction, tag) commits the same
     * transaction. The no-argument Handler posts to the looper of the calling thread, here the UI
     * thread from onClick.
     */
    private void showUnitSettingsDialog() {
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        androidx.fragment.app.Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                com.weather.today.forecast.devapp.custom.UnitSettingsDialog.newInstance().show(transaction, "dialog");
            }
        }, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Does nothing until setUp() has stored the DrawerLayout.
     */
    private void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerContainer);
    }

    /**
     * Dispatches on the clicked row's id. Most rows close the drawer before acting. Home and
     * location select positions 1 and 0 through selectItem, which reaches the host's Callbacks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.weather.today.forecast.devapp.R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case com.weather.today.forecast.devapp.R.id.llShare:
                closeDrawer();
                StoreLinks.shareApp(getActivity());
                break;
            case com.weather.today.forecast.devapp.R.id.llfeedback:
                closeDrawer();
                // Subject is the localized prefix, the shared ActivityObservers tag and the fixed
                // suffix "65".
                String feedbackSubject = getString(com.weather.today.forecast.devapp.R.string.feedback_mail_sub_str) + " " + ActivityObservers.feedbackSubjectTag
                        + "65";
                String hint = getString(com.weather.today.forecast.devapp.R.string.feedback_hint_str);
                com.tohsoft.lib.FeedbackHelper.sendFeedback(getContext(), ActivityObservers.feedbackEmail, feedbackSubject, hint);
                break;
            case com.weather.today.forecast.devapp.R.id.ll_report_problem:
                closeDrawer();
                String reportSubject = getString(com.weather.today.forecast.devapp.R.string.report_incorrect_st) + " " + ActivityObservers.feedbackSubjectTag
                        + "65";
                String reportHint = getString(com.weather.today.forecast.devapp.R.string.report_hint_str);
                com.tohsoft.lib.FeedbackHelper.sendFeedback(getContext(), ActivityObservers.feedbackEmail, reportSubject, reportHint);
                break;
            case com.weather.today.forecast.devapp.R.id.llRate:
                closeDrawer();
                WeatherUtils.rateApp(getContext());
                break;
            case com.weather.today.forecast.devapp.R.id.llMoreApp:
                closeDrawer();
                StoreLinks.openMoreApps(getContext());
                break;
            case com.weather.today.forecast.devapp.R.id.llLocation:
                closeDrawer();
                // lock the drawer closed
                drawerLayout.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case com.weather.today.forecast.devapp.R.id.llWeatherRadar:
                closeDrawer();
                // Radar opens only when the context is a MainActivity; otherwise the click just
                // closes the drawer.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case com.weather.today.forecast.devapp.R.id.ll_get_full_version:
                closeDrawer();
                StoreLinks.openProStoreListing(getContext());
                break;
            case com.weather.today.forecast.devapp.R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case com.weather.today.forecast.devapp.R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId        The android:id of this fragment in its activity's layout.
     * @param drawerLayout      The DrawerLayout containing this fragment's UI.
     * @param toolbarActionBar  The main toolbar of the activity.
     */
    public void setUp(int fragmentId, androidx.drawerlayout.widget.DrawerLayout drawerLayout, Toolbar toolbarActionBar) {
        // Writes the static fields shared by every instance, so the latest call wins.
        NavigationDrawerFragment.drawerContainer = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;
        // ActionBarDrawerToggle ties together the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(getActivity(), drawerLayout, toolbarActionBar, com.weather.today.forecast.devapp.R.string.navigation_drawer_open,
                com.weather.today.forecast.devapp.R.string.navigation_drawer_close) {

            // The isAdded() guard avoids calling getActivity() after the fragment has been
            // detached, when it would be null.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                // Persists the flag the first time only; later openings skip the preference write.
                if (!drawerLearned) {
                    // The user manually opened the drawer; store this flag.
                    drawerLearned = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };

        // run on the drawer layout's message queue
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerSlideAnimationEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Fails fast with a clearer message when the host does not implement Callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectItem() does not call back into a detached activity.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Lets the drawer toggle consume the home/menu button first. drawerToggle is static and set
     * only in setUp(), which must run before any item is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the position for state saving, closes the drawer only when setUp() has run and the
     * flag is true, then forwards to the host if it is attached.
     */
    public void selectItem(int position, boolean userLearnedDrawer) {
        selectedPosition = position;
        if (drawerLayout != null && userLearnedDrawer) {
            drawerLayout.closeDrawer(drawerContainer);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Called by the host through the listener registered in onCreateView. The flag stops the
     * resulting toggle change from starting the service or showing the dialog, and it is lowered
     * afterwards in case the toggle already matched.
     */
    @Override
    public void onLockSettingChanged(boolean isLockScreen, String tag) {
        ignoreToggleEvents = true;
        lockScreenToggle.setChecked(isLockScreen);
        ignoreToggleEvents = false;
        pendingTag = tag;
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface Callbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Syncs the temperature toggle with the stored string; parseBoolean yields false when the key
     * is missing.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // update state of temperature toggle
        temperatureToggle.setChecked(Boolean
                .parseBoolean(preferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    /**
     * Same as onTemperatureUnitChanged but for the 12-hour time-format toggle.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // update state of time format toggle
        timeFormatToggle.setChecked(
                Boolean.parseBoolean(preferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }
}
