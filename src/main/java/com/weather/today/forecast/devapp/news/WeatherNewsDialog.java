/*
 * Builds and runs the daily weather news popup: an overlay dialog showing the first saved
 * address's stored weather, a banner slot, and buttons that close it or open the app. show
 * inflates the layout, binds the fields with ButterKnife, shows the window and then fills it
 * through updateContent, which dismisses the window when no address or usable weather is stored.
 * showAds works only after show has bound the views, and it grows the background through
 * adjustBackgroundHeight to make room for the banner. release unbinds the views when the caller is
 * done.
 */
package com.weather.today.forecast.devapp.news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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

import com.google.android.gms.ads.AdView;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.BaseApplication;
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

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WeatherNewsDialog {


    /**
     * Null until show, and set back to null by dismissDialog; show checks it to tell whether
     * updateContent closed the window.
     */
    private Dialog dialog;
    private Context context;

    @BindView(R.id.iv_background_weather_news)
    ImageView ivBackgroundWeatherNews;
    @BindView(R.id.tv_address_name)
    TextView tvAddressName;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvHour)
    TextView tvHour;
    @BindView(R.id.tvHourType)
    TextView tvHourType;
    @BindView(R.id.tvTemperature)
    TextViewIos tvTemperature;
    @BindView(R.id.tvTypeTemperature)
    TextView tvTypeTemperature;
    @BindView(R.id.ivPrecipType)
    ImageView ivSummary;
    @BindView(R.id.tvSummary)
    TextView tvSummary;
    @BindView(R.id.tvWind)
    TextView tvWind;
    @BindView(R.id.tv_rain_probability)
    TextView tvRainProbability;
    @BindView(R.id.tvMaxTemperature)
    TextView tvMaxTemperature;
    @BindView(R.id.tvMinTemperature)
    TextView tvMinTemperature;
    @BindView(R.id.tv_link_app_settings)
    TextView tvLinkToAppSettings;

    @BindView(R.id.ll_ads_weather_news)
    LinearLayout llAdsWeatherNews;
    @BindView(R.id.ll_turn_off_feature)
    LinearLayout llTurnOffFeature;
    @BindView(R.id.ll_content_news)
    LinearLayout llContentNews;
    @BindView(R.id.container_weather_news)
    CardView containerWeatherNews;


    private Unbinder unbinder;

    private int timeOffsetMillis = 0;
    private WeatherEntity weatherEntity;
    private Currently currently;
    private Address address;


    /**
     * Sizes in dp, turned into pixels with UtilsLib.convertDPtoPixel; which of the two content
     * heights applies depends on whether the turn-off description is allowed.
     */
    final int containerWidthDp = 326;
    final int heightWithFeatureDp = 285;
    final int heightWithoutFeatureDp = 255;
    final int iconSizeDp = 160;
    final int summaryHeightDp = 180;
    /**
     * Extra background height added once a banner is attached.
     */
    final int adHeightDp = 103;

    public WeatherNewsDialog() {
    }

    public boolean isShowing() {
        // False both before show and after dismissDialog has cleared the field.
        return dialog != null && dialog.isShowing();
    }

    public void show(final Context context, DialogInterface.OnDismissListener onDismissListener) {
        try {
            this.context = context;
            LayoutInflater layoutInflater = LayoutInflater.from(context);

            // Inflated with no parent because it becomes the dialog's content view below.
            View view = layoutInflater.inflate(R.layout.view_weather_news, null);
            // Binding has to come before any field use below; the returned Unbinder is kept for
            // release.
            unbinder = ButterKnife.bind(this, view);

            // The link text is the white description, a space, then the bold settings label in a
            // second color, built as HTML and rendered below.
            com.html.text.builder.HtmlTextBuilder linkAppSettings = new com.html.text.builder.HtmlTextBuilder();
            linkAppSettings.font().color(Color.WHITE).text(context.getString(R.string.lbl_turn_off_feature_description))
                    .close().text(" ");
            linkAppSettings.bold().font().color(Color.parseColor("#42A8D0")).text(context.getString(R.string.lbl_app_settings)).close();
            // The two-argument fromHtml exists from API 24 (N); older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvLinkToAppSettings.setText(Html.fromHtml(linkAppSettings.toString(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvLinkToAppSettings.setText(Html.fromHtml(linkAppSettings.toString()));
            }


            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back presses and outside taps do not close it; only the click handlers below do.
            dialog.setCancelable(false);
            dialog.setContentView(view);
            // An overlay window type lets the dialog appear from a service context, which has no
            // activity window token; from Android O only TYPE_APPLICATION_OVERLAY is allowed.
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // The caller's listener runs whenever the window closes, including closes through
            // dismissDialog.
            dialog.setOnDismissListener(onDismissListener);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());

            // Full width, content height and centered; the card inside is fixed at 326 dp wide by
            // updateLayoutSizes.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);

            // dismissDialog acts only on a showing window, so the window must be shown before
            // updateContent for a failed fill to close it.
            dialog.show();
            updateContent();
            // updateContent dismisses the dialog when it has nothing to show.
            if (dialog == null) return;

            // This row's visibility matches the height chosen by updateLayoutSizes and
            // adjustBackgroundHeight, which check the same setting.
            if (WeatherNewsHelper.isTurnOffDescriptionAllowed(this.context)) {
                llTurnOffFeature.setVisibility(View.VISIBLE);
            } else {
                llTurnOffFeature.setVisibility(View.GONE);
            }

            // These calls run only if nothing above threw or dismissed the dialog, so a failed show
            // is neither counted nor dated.
            WeatherNewsHelper.incrementTurnOffCount(this.context);
            WeatherNewsHelper.saveShowDate(this.context);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void release() {
        // Does nothing when show never bound the views.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void showAds(AdView adView) {
        // Without a banner the layout keeps its size.
        if (adView == null) return;
        AdHelper.attachBannerView(llAdsWeatherNews, adView);
        adjustBackgroundHeight(adHeightDp);
    }

    public void adjustBackgroundHeight(int addHeightDp) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivBackgroundWeatherNews.getLayoutParams();
        int height = heightWithoutFeatureDp;
        if (WeatherNewsHelper.isTurnOffDescriptionAllowed(context)) {
            height = heightWithFeatureDp;
        }
        // Example: with the description allowed, 285 + 103 = 388 dp; without it, 255 + 103 = 358
        // dp, converted to pixels for the device.
        layoutParams.height = UtilsLib.convertDPtoPixel(context, height + addHeightDp);
        ivBackgroundWeatherNews.setLayoutParams(layoutParams);
    }

    private void updateLayoutSizes() {
        int contentHeight = heightWithoutFeatureDp;
        if (WeatherNewsHelper.isTurnOffDescriptionAllowed(context)) {
            contentHeight = heightWithFeatureDp;
        }
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) llContentNews.getLayoutParams();
        contentLayoutParams.height = UtilsLib.convertDPtoPixel(context, contentHeight);
        llContentNews.setLayoutParams(contentLayoutParams);

        RelativeLayout.LayoutParams weatherNewsLayoutParams = (RelativeLayout.LayoutParams) containerWeatherNews.getLayoutParams();
        weatherNewsLayoutParams.width = UtilsLib.convertDPtoPixel(context, containerWidthDp);
        containerWeatherNews.setLayoutParams(weatherNewsLayoutParams);
    }

    public void updateContent() {
        // The card stays hidden until the data has been read, so a failure leaves nothing half
        // filled on screen.
        containerWeatherNews.setVisibility(View.GONE);
        updateLayoutSizes();
        List<Address> addressList = ApplicationModules.getAddressList(context);

        if (addressList == null || addressList.isEmpty()) {
            dismissDialog();
            return;
        }
        try {
            address = addressList.get(0);

            String locationKey = address.getGeometry().getLocation().getLat() + ","
                    + address.getGeometry().getLocation().getLng();
            weatherEntity = ApplicationModules.getInstants().getWeatherData(context, locationKey);

            // A missing entry, daily list or first day throws here and reaches the outer catch,
            // which dismisses the dialog.
            currently = weatherEntity.getCurrently();
            // The first daily entry supplies the minimum and maximum shown.
            DataDay dataDay = weatherEntity.getDaily().getData().get(0);

            containerWeatherNews.setVisibility(View.VISIBLE);
            int offsetMillis = 0;

            try {
                offsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }
            // For the device's current location the offset comes from the system zone, adding
            // daylight saving when it is in effect; e.g. a raw +1 h zone in summer gives 3600000 +
            // 3600000 = 7200000 ms.
            if (address.isCurrentAddress) {
                int systemOffset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    systemOffset += TimeZone.getDefault().getDSTSavings();
                }
                if (offsetMillis != systemOffset) {
                    offsetMillis = systemOffset;
                }
            } else {
                // Other addresses use the zone id stored with the weather; TimeZone.getTimeZone
                // returns GMT for an unknown id, which gives an offset of 0.
                TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                int savedOffset = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    savedOffset += timeZone.getDSTSavings();
                }
                if (offsetMillis != savedOffset) {
                    offsetMillis = savedOffset;
                }
            }
            this.timeOffsetMillis = offsetMillis;

            int summaryRes = WeatherUtils.getIconResource(currently.getIcon());

            // A summary containing "Humid" swaps the icon chosen from the icon code for the
            // humidity image.
            if (currently.getSummary().contains("Humid")) {
                summaryRes = R.drawable.humidity;
            }

            ivBackgroundWeatherNews.setImageResource(WidgetBackgrounds.getWidgetBackground(currently.getIcon()));
            ivSummary.setImageResource(summaryRes);

            // Date and time are formatted from the current time with the offset computed above.
            tvDate.setText(DateHelper.formatDateWithOffset(context, System.currentTimeMillis(), offsetMillis));

            tvHour.setText(DateHelper.formatNowWithPattern(offsetMillis, "HH:mm"));
            // The AM/PM label stays empty in 24-hour mode and is filled only in 12-hour mode,
            // where "a" gives the marker; e.g. 14:05 shows as 02:05 with PM.
            tvHourType.setText("");
            if (WeatherUtils.is12HourFormat(context)) {
                tvHour.setText(DateHelper.formatNowWithPattern(offsetMillis, "hh:mm"));
                tvHourType.setText(DateHelper.formatNowWithPattern(offsetMillis, "a"));
            }
            tvSummary.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
            tvAddressName.setText(address.getFormatted_address());

            // Temperature Format
            if (WeatherUtils.isFahrenheit(context)) {
                // Stored temperatures are shown as is in Fahrenheit mode and passed through
                // toCelsius otherwise, then rounded; e.g. 71.5 rounds to 72.
                tvTemperature.setText(Math.round(currently.getTemperature()) + "");
                tvMinTemperature.setText(Math.round(dataDay.getTemperatureMin()) + "");
                tvMaxTemperature.setText(Math.round(dataDay.getTemperatureMax()) + "");
                tvTypeTemperature.setText("F");
            } else {
                tvTemperature.setText(WeatherUtils.formatTemperature(Math.round(WeatherUtils.toCelsius(currently.getTemperature()))));
                tvMinTemperature.setText(Math.round(WeatherUtils.toCelsius(dataDay.getTemperatureMin())) + "");
                tvMaxTemperature.setText(Math.round(WeatherUtils.toCelsius(dataDay.getTemperatureMax())) + "");
                tvTypeTemperature.setText("C");
            }

            String speed = WeatherUtils.formatWindSpeed(context, currently.getWindSpeed());
            String bearing = WeatherUtils.getWindDirection(currently.getWindBearing(), context);
            tvWind.setText(speed + ", " + bearing);

            StringBuilder precipProbability = new StringBuilder();

            if (!WeatherUtils.isPrecipTypeEmpty(context, currently.getPrecipType())) {
                precipProbability.append("(");
                precipProbability.append(WeatherUtils.getPrecipTypeLabel(context, currently.getPrecipType()));
                precipProbability.append(")");
            }

            try {
                precipProbability.append(" ");
                // The probability is a fraction string cast down to a whole percent: "0.35" gives
                // 35, "0.999" gives 99, null gives 0, and an unparsable value appends " 0"
                // instead.
                precipProbability.append((int) (Float.parseFloat((currently.getPrecipProbability() == null) ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                precipProbability.append(" 0");
            }
            precipProbability.append("%");

            // trim drops the leading space left when there is no precipitation label, giving e.g.
            // "35%"; with a label the text reads "(label) 35%".
            tvRainProbability.setText(precipProbability.toString().trim());

        } catch (Exception e) {
            // Missing weather data closes the dialog instead of showing partial content.
            dismissDialog();
            e.printStackTrace();
        }
    }

    private void stopLockScreen() {
        // Does nothing unless LockScreen is running; otherwise asks it to stop and logs any
        // failure.
        if (!WeatherUtils.isServiceRunning(context, LockScreen.class)) return;
        try {
            context.stopService(new Intent(context, LockScreen.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            // dismiss fires the caller's listener, which in GetDataService releases this dialog
            // and stops the service; nulling the field then makes isShowing and show's check see
            // the dialog as gone.
            dialog.dismiss();
            dialog = null;
        }
    }

    private void openMainApp() {
        stopLockScreen();
        // The activity is started only when BaseApplication reports it is not initialized;
        // otherwise nothing is launched here.
        if (!BaseApplication.isInitialized()) {
            Intent mainActivity = new Intent(context, MainActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context such as the
            // service.
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainActivity);
        }
    }

    // the app is opened only from the second tap on the background
    @OnClick(R.id.iv_background_weather_news)
    void onClickContainer() {
        clickCount++;
        if (clickCount >= 2) {
            openMainApp();
            dismissDialog();
        }
    }

    int clickCount = 0;

    @OnClick(R.id.tv_link_app_settings)
    void onOpenAppSettings() {
        stopLockScreen();
        dismissDialog();
        if (!BaseApplication.isInitialized()) {
            Intent mainActivity = new Intent(context, MainActivity.class);
            // The started activity gets an extra whose key and value are both OPEN_APP_SETTINGS.
            mainActivity.putExtra("OPEN_APP_SETTINGS", "OPEN_APP_SETTINGS");
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainActivity);
        }
    }

    @OnClick(R.id.btn_got_it)
    void onGotIt() {
        // Only closes the dialog; the dismiss listener does the rest.
        dismissDialog();
    }

    @OnClick(R.id.btn_more_details)
    void onMoreDetails() {
        openMainApp();
        dismissDialog();
    }

}
