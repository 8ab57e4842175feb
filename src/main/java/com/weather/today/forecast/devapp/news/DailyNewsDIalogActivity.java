/*
 * Shows a weather summary card as a system overlay window above a tinted full-screen background,
 * filled from the first saved address and its weather data. onCreate inflates the card, binds it
 * with ButterKnife, and adds it to the WindowManager only when overlay drawing is allowed. It then
 * fills the card through refreshWeatherViews, records the showing through WeatherNewsHelper, and
 * starts a banner ad that falls back through up to three ids. finish and onDestroy both try to
 * detach the overlay, because it sits outside the activity's own layout. Touching the background
 * or the card's buttons ends the activity, and some of those paths first open MainActivity.
 */
package com.weather.today.forecast.devapp.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.html.text.builder.HtmlTextBuilder;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.BaseApplication;
import com.weather.today.forecast.devapp.FeatureFlags;
import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.AdHelper;
import com.weather.today.forecast.devapp.helper.DateHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.helper.WidgetBackgrounds;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.weather.Currently;
import com.weather.today.forecast.devapp.models.weather.DataDay;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;
import com.weather.today.forecast.devapp.service.LockScreen;
import com.weather.today.forecast.devapp.weather.customview.TextViewIos;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class DailyNewsDIalogActivity extends Activity {
    private static ArrayList<Activity> activityStack = new ArrayList<>();

    /**
     * Set once in onCreate: true when the card may be added as an overlay window.
     */
    boolean canDrawOverlays;

    /**
     * These fields are bound to views inside weatherView, not to the activity's content view, by
     * the ButterKnife.bind call in onCreate.
     */
    @BindView(R.id.tvTemperature) TextViewIos tvTemperature;
    @BindView(R.id.tvHour) TextView tvHour;
    @BindView(R.id.tvHourType) TextView tvHourType;
    @BindView(R.id.tvDate) TextView tvDate;
    @BindView(R.id.tvWind) TextView tvWind;
    @BindView(R.id.tvMinTemperature) TextView tvMinTemperature;
    @BindView(R.id.tvMaxTemperature) TextView tvMaxTemperature;
    @BindView(R.id.tvTypeTemperature) TextView tvTypeTemperature;
    @BindView(R.id.tvSummary) TextView tvSummary;
    @BindView(R.id.tv_address_name) TextView tvAddressName;
    @BindView(R.id.tv_rain_probability) TextView tvRainProbability;
    @BindView(R.id.ivPrecipType) ImageView ivSummary;
    @BindView(R.id.iv_background_weather_news) ImageView ivBackgroundWeatherNews;
    @BindView(R.id.tv_link_app_settings)
    TextView tvLinkToAppSettings;

    @BindView(R.id.container_weather_news) CardView containerWeatherNews;
    @BindView(R.id.ll_ads_weather_news) LinearLayout llAdsWeatherNews;
    @BindView(R.id.ll_turn_off_feature) LinearLayout llTurnOffFeature;
    @BindView(R.id.ll_content_news) LinearLayout llContentNews;

    private Context context;
    WindowManager windowManager;
    /**
     * UTC offset in milliseconds used to format the shown date and time; it starts at 0 and is
     * recomputed on each refresh.
     */
    private int timeOffsetMillis = 0;
    /**
     * Weather, address and current conditions from the last refresh that got past the address
     * check.
     */
    private WeatherEntity weatherEntity;
    private Address currentAddress;
    private Currently currentWeather;
    private Unbinder unbinder;
    View weatherView;
    View backgroundView;

    /**
     * Card width in dp, converted to pixels in adjustLayoutSizes.
     */
    final int widthDp = 326;

    /**
     * Content height in dp when the turn-off description row is shown (285) or hidden (255).
     */
    final int heightWithFeatureDp = 285;
    final int heightWithoutFeatureDp = 255;
    final int minHeightDp = 160;
    final int maxHeightDp = 180;
    final int bottomMarginDp = 103;

    /**
     * Counts taps on the ad container; the second tap opens the main screen.
     */
    int clickCount = 0;

    /**
     * The banner currently placed in llAdsWeatherNews, replaced on each retry and destroyed in
     * onDestroy.
     */
    private AdView adBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CheckAct", "onCreate " + BaseApplication.isInitialized());
        // Exits at once when BaseApplication reports it is initialized. At this point
        // windowManager and backgroundView are still null, and finish catches the exceptions that
        // its removal and recoloring steps then raise.
        if (BaseApplication.isInitialized()) {
            finish();
            return;
        }

        // A full-screen tinted view is the activity's only content. Any touch on it finishes the
        // activity, and returning false leaves the event unconsumed.
        backgroundView = new View(this);
        backgroundView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        backgroundView.setBackgroundColor(getResources().getColor(R.color.news_dialog));
        backgroundView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
        setContentView(backgroundView);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        context = this;
        // The card is inflated without a parent because it goes into the WindowManager, not the
        // activity layout. ButterKnife binds fields and clicks against this view, so every bound
        // id must exist in view_weather_news.
        weatherView = inflater.inflate(R.layout.view_weather_news, null);
        unbinder = ButterKnife.bind(this, weatherView);
        int windowType;

        // Android 8.0 and later need TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Sizes the window to wrap the card. The flags keep the overlay from taking focus, pass
        // touches outside it to windows behind, report those outside touches, and allow it to show
        // over the lock screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT
        );

        // The runtime overlay permission exists from Android 6.0 on, so earlier versions are
        // treated as always allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDrawOverlays = Settings.canDrawOverlays(this);
        } else {
            canDrawOverlays = true;
        }

        // Without the permission the card is never attached. The views are still filled and the
        // activity stays open, so only the tinted background shows.
        if (canDrawOverlays) {
            windowManager.addView(weatherView, params);
        }
        refreshWeatherViews();
        // refreshWeatherViews finishes the activity when it has nothing to show.
        if (isFinishing()) return;

        // Builds white description text followed by a bold blue settings label as HTML for the
        // link view.
        HtmlTextBuilder linkAppSettings = new HtmlTextBuilder();
        linkAppSettings.font().color(Color.WHITE).text(context.getString(R.string.lbl_turn_off_feature_description)).close().text(" ");
        linkAppSettings.bold().font().color(Color.parseColor("#42A8D0")).text(context.getString(R.string.lbl_app_settings)).close();

        // Android 7.0 added the flags argument to Html.fromHtml; older versions use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            tvLinkToAppSettings.setText(Html.fromHtml(linkAppSettings.toString(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvLinkToAppSettings.setText(Html.fromHtml(linkAppSettings.toString()));
        }

        // adjustLayoutSizes asks WeatherNewsHelper the same question to choose between the two
        // content heights, so the row and the height stay in step.
        if (WeatherNewsHelper.isTurnOffDescriptionAllowed(context)) {
            llTurnOffFeature.setVisibility(View.VISIBLE);
        } else {
            llTurnOffFeature.setVisibility(View.GONE);
        }

        // Only a launch that showed its weather is counted and dated.
        WeatherNewsHelper.incrementTurnOffCount(context);
        WeatherNewsHelper.saveShowDate(context);
        // The first attempt uses the retry_0 id, and failures move on to retry_1 and then retry_2.
        loadBannerAd(getString(R.string.banner_medium_ad_weather_news_retry_0));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases the bindings and the banner, then tries to detach the overlay again. That removal
     * is guarded because finish may already have detached the view, or it was never added.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (adBanner != null) {
            adBanner.destroy();
        }
        try {
            windowManager.removeView(weatherView);
            windowManager.removeViewImmediate(weatherView);
            weatherView = null;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Number of fallback ids already tried, from 0 to 2; it is reset on a successful load or after
     * the last failure.
     */
    private int adRetryCount = 0;

    // Loads the banner; on failure retries up to twice with the fallback ad ids
    private void loadBannerAd(final String adId) {
        // Nothing is requested when ads are disabled or no network connection is reported.
        if (FeatureFlags.adsEnabled) {
            if (UtilsLib.isNetworkConnect(context)) {
                // Each attempt replaces adBanner with a new banner for adId, and the listener
                // keeps that id for its log line.
                adBanner = AdHelper.createInlineBanner(context, adId, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (adBanner != null) {
                            adBanner.setVisibility(View.GONE);
                        }
                        DebugLog.loge("\n---\nadsId: " + adId + "\nretryadsnews: " + adRetryCount + "\n---");
                        // Trace: retry_0 fails with the count at 0, so the count becomes 1 and
                        // retry_1 loads. If that fails, the count becomes 2 and retry_2 loads. A
                        // third failure finds the count at 2, resets it to 0 and makes no further
                        // request.
                        if (adRetryCount < 2) {
                            // Detaches and destroys the failed banner before the next id is
                            // requested.
                            if (adBanner != null && adBanner.getParent() != null) {
                                ((ViewGroup) adBanner.getParent()).removeView(adBanner);
                                adBanner.destroy();
                            }

                            adRetryCount++;

                            if (adRetryCount == 1) {
                                loadBannerAd(getString(R.string.banner_medium_ad_weather_news_retry_1));
                            } else if (adRetryCount == 2) {
                                loadBannerAd(getString(R.string.banner_medium_ad_weather_news_retry_2));
                            }

                        } else {
                            adRetryCount = 0;
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Resetting here means a later failure of this banner starts the fallback
                        // chain again from retry_1.
                        adRetryCount = 0;
                        if (adBanner != null) {
                            adBanner.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Places the new banner in the ad container, where onAdLoaded makes it visible and
                // onAdFailedToLoad hides it.
                AdHelper.attachBannerView(llAdsWeatherNews, adBanner);
            }
        }
    }

    /**
     * Sets the content height to 285 or 255 dp, converted to pixels, and fixes the card width at
     * 326 dp. Both casts require the two views' parents to be RelativeLayouts.
     */
    private void adjustLayoutSizes() {
        int newHeight = WeatherNewsHelper.isTurnOffDescriptionAllowed(context) ?
                heightWithFeatureDp : heightWithoutFeatureDp;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llContentNews.getLayoutParams();
        params.height = UtilsLib.convertDPtoPixel(context, newHeight);
        llContentNews.setLayoutParams(params);

        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) containerWeatherNews.getLayoutParams();
        containerParams.width = UtilsLib.convertDPtoPixel(context, widthDp);
        containerWeatherNews.setLayoutParams(containerParams);
    }

    /**
     * Hides the card, sizes it, then fills it from the first saved address. The card becomes
     * visible only after that address's current weather and first daily entry are read, and any
     * exception on the way finishes the activity.
     */
    public void refreshWeatherViews() {
        containerWeatherNews.setVisibility(View.GONE);
        adjustLayoutSizes();
        List<Address> addressList = ApplicationModules.getAddressList(context);

        // With no saved address there is nothing to show, so the activity ends before any data is
        // read.
        if (addressList == null || addressList.isEmpty()) {
            finish();
            return;
        }

        try {
            currentAddress = addressList.get(0);
            // Builds the "lat,lng" string that ApplicationModules uses to look up weather data for
            // this address.
            String location = currentAddress.getGeometry().getLocation().getLat() + "," + currentAddress.getGeometry().getLocation().getLng();
            weatherEntity = ApplicationModules.getInstants().getWeatherData(context, location);
            currentWeather = weatherEntity.getCurrently();
            // The first daily entry supplies the min and max temperatures shown on the card.
            DataDay dataDay = weatherEntity.getDaily().getData().get(0);
            containerWeatherNews.setVisibility(View.VISIBLE);
            try {
                // Converts an offset given in hours to milliseconds; for example, "5.5" gives 5.5
                // × 3,600,000 = 19,800,000. A NumberFormatException leaves the previous value, and
                // both branches below replace it with an offset computed from a TimeZone.
                timeOffsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }

            // For the device's current location, uses the default zone's raw offset plus its DST
            // savings when DST is in effect now. For example, a UTC+1 zone in summer time gives
            // 3,600,000 + 3,600,000 = 7,200,000.
            if (currentAddress.isCurrentAddress) {
                int localTimeOffsetMillis = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    localTimeOffsetMillis += TimeZone.getDefault().getDSTSavings();
                }
                if (timeOffsetMillis != localTimeOffsetMillis) {
                    timeOffsetMillis = localTimeOffsetMillis;
                }
            } else {
                // Other addresses use the time zone id from the weather data. TimeZone.getTimeZone
                // falls back to GMT for an unknown id, which gives an offset of 0.
                TimeZone localTimeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                int localTimeOffsetMillis = localTimeZone.getRawOffset();
                if (localTimeZone.inDaylightTime(Calendar.getInstance().getTime()))
                    localTimeOffsetMillis += localTimeZone.getDSTSavings();
                if (timeOffsetMillis != localTimeOffsetMillis) {
                    timeOffsetMillis = localTimeOffsetMillis;
                }
            }

            // A summary containing "Humid" swaps in the humidity icon, while the background image
            // still follows the icon code.
            int iconCurrentWeather = WeatherUtils.getIconResource(currentWeather.getIcon());
            if (currentWeather.getSummary().contains("Humid")) {
                iconCurrentWeather = R.drawable.humidity;
            }

            ivBackgroundWeatherNews.setImageResource(WidgetBackgrounds.getWidgetBackground(currentWeather.getIcon()));
            ivSummary.setImageResource(iconCurrentWeather);
            // The time is first written in 24-hour form with an empty marker; in 12-hour mode it
            // is overwritten with hh:mm, and the AM/PM marker goes into tvHourType.
            tvDate.setText(DateHelper.formatDateLocalized(System.currentTimeMillis(), timeOffsetMillis, context));
            tvHour.setText(DateHelper.formatNowWithPattern(timeOffsetMillis, "HH:mm"));
            tvHourType.setText("");

            if (WeatherUtils.is12HourFormat(context)) {
                tvHour.setText(DateHelper.formatNowWithPattern(timeOffsetMillis, "hh:mm"));
                tvHourType.setText(DateHelper.formatNowWithPattern(timeOffsetMillis, "a"));
            }

            tvSummary.setText(WeatherUtils.translateSummary(currentWeather.getSummary(), context));
            tvAddressName.setText(currentAddress.getFormatted_address());

            // In F mode the stored values are only rounded. In C mode they pass through
            // WeatherUtils.toCelsius before rounding, and only the current temperature also goes
            // through formatTemperature.
            if (WeatherUtils.isFahrenheit(context)) {
                tvTemperature.setText(Math.round(currentWeather.getTemperature()) + "");
                tvMinTemperature.setText(Math.round(dataDay.getTemperatureMin()) + "");
                tvMaxTemperature.setText(Math.round(dataDay.getTemperatureMax()) + "");
                tvTypeTemperature.setText("F");
            } else {
                tvTemperature.setText(WeatherUtils.formatTemperature(Math.round(WeatherUtils.toCelsius(currentWeather.getTemperature()))));
                tvMinTemperature.setText(Math.round(WeatherUtils.toCelsius(dataDay.getTemperatureMin())) + "");
                tvMaxTemperature.setText(Math.round(WeatherUtils.toCelsius(dataDay.getTemperatureMax())) + "");
                tvTypeTemperature.setText("C");
            }

            String windSpeed = WeatherUtils.formatWindSpeed(context, currentWeather.getWindSpeed());
            String windDirection = WeatherUtils.getWindDirection(currentWeather.getWindBearing(), context);
            tvWind.setText(windSpeed + ", " + windDirection);
            // Builds text such as "(label) 40%" from the precipitation type label and probability;
            // with no type, " 40%" is trimmed to "40%". The fraction is truncated, not rounded,
            // and a null probability counts as "0". A NumberFormatException appends " 0" after the
            // space already added.
            StringBuilder stringBuilder = new StringBuilder();
            if (!WeatherUtils.isPrecipTypeEmpty(context, currentWeather.getPrecipType())) {
                stringBuilder.append("(");
                stringBuilder.append(WeatherUtils.getPrecipTypeLabel(context, currentWeather.getPrecipType()));
                stringBuilder.append(")");
            }

            try {
                stringBuilder.append(" ");
                stringBuilder.append((int) (Float.parseFloat(currentWeather.getPrecipProbability() == null ? "0" : currentWeather.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                stringBuilder.append(" 0");
            }
            stringBuilder.append("%");
            tvRainProbability.setText(stringBuilder.toString().trim());

        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Every exit path runs through this override, so the overlay is detached, because it is not
     * part of the activity layout and finishing alone would not remove it. The tint is also
     * cleared before closing, and each step is guarded because it can run before these fields are
     * set or after the view is gone.
     */
    @Override
    public void finish() {

        try {
            windowManager.removeView(weatherView);
            windowManager.removeViewImmediate(weatherView);
            weatherView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            backgroundView.setBackgroundColor(getResources().getColor(R.color.transparent));
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.finish();
        Log.d("CheckAct", "finish");
    }

    /**
     * Stops the LockScreen service; any failure is only logged.
     */
    private void stopLockScreenService() {
        try {
            context.stopService(new Intent(context, LockScreen.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the lock screen service, brings MainActivity to the front in a new task while clearing
     * activities above it, and closes this card.
     */
    private void openMainAndFinish(){
        stopLockScreenService();
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        finish();
    }

    /**
     * Taps on the ad container are counted: the first does nothing here, and the second opens the
     * main screen.
     */
    @OnClick(R.id.ll_ads_weather_news)
    void onClickContainer() {
        clickCount++;
        if(clickCount >= 2){
            openMainAndFinish();
        }
    }

    @OnClick(R.id.btn_got_it)
    void onGotIt() {
        finish();
    }

    @OnClick(R.id.btn_more_details)
    void onMoreDetails() {
        openMainAndFinish();
    }

    @OnClick(R.id.tv_link_app_settings)
    void onOpenAppSettings() {
    }
}
