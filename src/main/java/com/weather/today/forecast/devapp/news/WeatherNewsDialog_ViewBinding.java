/*
 * Binds a WeatherNewsDialog to the views under a source view. The constructor looks up each
 * required view by resource id and stores it in the dialog's fields. It also attaches debounced
 * click listeners that call the dialog's handlers for the background, the settings link, the
 * got-it button and the more-details button. The four clickable views are also kept here so that
 * unbind can detach their listeners. unbind clears every field it set and works only once: a
 * second call throws IllegalStateException.
 */
package com.weather.today.forecast.devapp.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.weather.customview.TextViewIos;

public class WeatherNewsDialog_ViewBinding implements Unbinder {
    /**
     * The dialog being bound; unbind sets it to null, which is how a repeated unbind is detected.
     */
    private WeatherNewsDialog target;
    /**
     * The clickable views are kept only so unbind can remove their listeners, since the dialog
     * holds no field for the got-it and more-details views.
     */
    private View backgroundView;
    private View gotItView;
    private View moreDetailsView;
    private View linkAppSettingsView;

    public WeatherNewsDialog_ViewBinding(WeatherNewsDialog target, View source) {
        this.target = target;

        // findRequiredView throws if the id is absent under source. The description string names
        // the field and method so that error shows which binding failed.
        View view = Utils.findRequiredView(source, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews' and method 'onClickContainer'");
        // The untyped view is cast to ImageView for the dialog field and is also used, uncast, for
        // the click listener below.
        target.ivBackgroundWeatherNews = Utils.castView(view, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews'", ImageView.class);
        this.backgroundView = view;
        // The debounced listener ignores a rapid repeat tap, so one tap calls onClickContainer
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClickContainer();
            }
        });
        target.tvAddressName = Utils.findRequiredViewAsType(source, R.id.tv_address_name, "field 'tvAddressName'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
        target.tvHour = Utils.findRequiredViewAsType(source, R.id.tvHour, "field 'tvHour'", TextView.class);
        target.tvHourType = Utils.findRequiredViewAsType(source, R.id.tvHourType, "field 'tvHourType'", TextView.class);
        // This field is bound as TextViewIos rather than TextView, so the layout view with this id
        // must be of that type or the cast fails.
        target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tvTemperature, "field 'tvTemperature'", TextViewIos.class);
        target.tvTypeTemperature = Utils.findRequiredViewAsType(source, R.id.tvTypeTemperature, "field 'tvTypeTemperature'", TextView.class);
        // The ivSummary field is filled from the view with id ivPrecipType.
        target.ivSummary = Utils.findRequiredViewAsType(source, R.id.ivPrecipType, "field 'ivSummary'", ImageView.class);
        target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
        target.tvWind = Utils.findRequiredViewAsType(source, R.id.tvWind, "field 'tvWind'", TextView.class);
        target.tvRainProbability = Utils.findRequiredViewAsType(source, R.id.tv_rain_probability, "field 'tvRainProbability'", TextView.class);
        target.tvMaxTemperature = Utils.findRequiredViewAsType(source, R.id.tvMaxTemperature, "field 'tvMaxTemperature'", TextView.class);
        target.tvMinTemperature = Utils.findRequiredViewAsType(source, R.id.tvMinTemperature, "field 'tvMinTemperature'", TextView.class);
        View linkAppSettings = Utils.findRequiredView(source, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings' and method 'onOpenAppSettings'");
        target.tvLinkToAppSettings = Utils.castView(linkAppSettings, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings'", TextView.class);
        this.linkAppSettingsView = linkAppSettings;
        linkAppSettings.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onOpenAppSettings();
            }
        });
        target.llAdsWeatherNews = Utils.findRequiredViewAsType(source, R.id.ll_ads_weather_news, "field 'llAdsWeatherNews'", LinearLayout.class);
        target.llTurnOffFeature = Utils.findRequiredViewAsType(source, R.id.ll_turn_off_feature, "field 'llTurnOffFeature'", LinearLayout.class);
        target.llContentNews = Utils.findRequiredViewAsType(source, R.id.ll_content_news, "field 'llContentNews'", LinearLayout.class);
        target.containerWeatherNews = Utils.findRequiredViewAsType(source, R.id.container_weather_news, "field 'containerWeatherNews'", CardView.class);
        // The got-it button gets no dialog field, only a click handler.
        View gotIt = Utils.findRequiredView(source, R.id.btn_got_it, "method 'onGotIt'");
        this.gotItView = gotIt;
        gotIt.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onGotIt();
            }
        });
        View moreDetails = Utils.findRequiredView(source, R.id.btn_more_details, "method 'onMoreDetails'");
        this.moreDetailsView = moreDetails;
        moreDetails.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onMoreDetails();
            }
        });
    }

    @Override
    public void unbind() {
        WeatherNewsDialog target = this.target;
        // Reading the target into a local and then checking it makes a second unbind throw instead
        // of failing with null pointers.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is dropped first, so any later unbind call hits the check above.
        this.target = null;
        target.ivBackgroundWeatherNews = null;
        target.tvAddressName = null;
        target.tvDate = null;
        target.tvHour = null;
        target.tvHourType = null;
        target.tvTemperature = null;
        target.tvTypeTemperature = null;
        target.ivSummary = null;
        target.tvSummary = null;
        target.tvWind = null;
        target.tvRainProbability = null;
        target.tvMaxTemperature = null;
        target.tvMinTemperature = null;
        target.tvLinkToAppSettings = null;
        target.llAdsWeatherNews = null;
        target.llTurnOffFeature = null;
        target.llContentNews = null;
        target.containerWeatherNews = null;
        // Removing each listener releases the anonymous listener, which holds a reference to the
        // dialog.
        this.backgroundView.setOnClickListener(null);
        this.backgroundView = null;
        this.linkAppSettingsView.setOnClickListener(null);
        this.linkAppSettingsView = null;
        this.gotItView.setOnClickListener(null);
        this.gotItView = null;
        this.moreDetailsView.setOnClickListener(null);
        this.moreDetailsView = null;
    }
}
