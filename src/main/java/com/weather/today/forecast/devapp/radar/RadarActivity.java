/*
 * Shows a weather radar map in a WebView for a location passed in the intent, with an overlay type
 * picked from a drop-down menu. onCreate reads the saved overlay type and the intent coordinates,
 * starts a RadarPresenter, requests a banner ad and loads the radar page. The page URL carries the
 * location, the overlay and the unit query. Later changes run JavaScript in the loaded page:
 * W.maps.setView moves the location, W.store sets the overlay and setMetric sets the units. While
 * a page loads, a progress layer is shown; it is hidden when the page finishes or when a 90 second
 * timeout fires, and onDestroy cancels that timeout and detaches the presenter.
 */
package com.weather.today.forecast.devapp.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.FeatureFlags;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.activities.BaseActivity;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.helper.AdHelper;
import com.weather.today.forecast.devapp.helpers.radar.WeatherUnits;
import com.weather.today.forecast.devapp.models.AppSettings;
import com.weather.today.forecast.devapp.models.radar.RadarType;
import com.weather.today.forecast.devapp.radar.dropmenu.DropMenuView;
import com.weather.today.forecast.devapp.weather.ActivityObservers;

public class RadarActivity extends BaseActivity implements RadarView {
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;
    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;

    private Context context;
    private RadarPresenter presenter;

    /**
     * Whether the drop-down menu is showing. toggleMenu flips it and onRadarTypeSelected resets
     * it.
     */
    private boolean menuOpen = false;
    private DropMenuView overlayMenu;
    private String addressName;
    /**
     * Reset when each page starts and set when it finishes, so the content is revealed once for
     * each load.
     */
    private boolean pageLoaded = false;


    /**
     * The coordinates stay at 0.0 when the intent has no ADDRESS_NAME extra.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Holds the app's overlay key. It is converted by WeatherUnits.toApiKey before it goes into
     * the URL or a script.
     */
    private String radarType = WeatherUnits.defaultParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        context = this;
        // Read before loadRadarPage() builds the URL, which uses this overlay type.
        // Nothing is saved before the overlay menu is first opened: the default stays then.
        if (!PreferenceHelper.getRadarType(context).isEmpty())
            radarType = PreferenceHelper.getRadarType(context);
        // This must run before the presenter is built and before loadRadarPage, because both use
        // the coordinates and the address.
        readIntentExtras();

        presenter = new RadarPresenter(context, addressName, latitude, longitude);
        presenter.attachView(this);
        presenter.loadRadar();
        loadAds();
        loadRadarPage();
        // The label comes from the radarType field, which is the saved type or the default.
        tvTypeRadar.setText(WeatherUnits.getRadarLabel(context, radarType));
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // All three values are read only when ADDRESS_NAME is present. Otherwise addressName stays
        // null and the coordinates stay 0.0.
        if (extras != null && extras.containsKey("ADDRESS_NAME")) {
            addressName = getIntent().getStringExtra("ADDRESS_NAME");
            latitude = getIntent().getDoubleExtra("ADDRESS_LAT", 0.0);
            longitude = getIntent().getDoubleExtra("ADDRESS_LNG", 0.0);
        }
    }

    @OnClick(R.id.btn_back_radar)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        // Reload does not fetch the page again. It re-runs setView and the overlay scripts with
        // the current coordinates and type.
        updateLocation(latitude, longitude);
    }

    @Override
    public void onSettingsLoaded(AppSettings settings) {
    }

    private void toggleMenu() {
        // Only opening the menu needs the network; closing it always works.
        if (!menuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        menuOpen = !menuOpen;
        if (menuOpen) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    private void showMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {
            // A new DropMenuView is added on each open. hideMenu removes all children, so the
            // container holds at most one menu.
            overlayMenu = new DropMenuView(getContext(), this);
            frDropMenuRadar.addView(overlayMenu);
        }
    }

    private void hideMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Both listed views toggle the overlay menu.
     */
    @OnClick({2131230901, 2131230898})
    void onShowMenuRadarOverlayType() {
        toggleMenu();
    }

    @OnClick(R.id.btn_radar_gift)
    void onShowGift() {
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // The flag is cleared here because hideMenu does not touch it; otherwise the next toggle
        // would try to close an already hidden menu.
        menuOpen = false;
        tvTypeRadar.setText(radarType.title);
        hideMenu();
        this.radarType = radarType.type;
        changeLayer(radarType.type);
    }

    void changeLayer(String key) {
        StringBuilder sb = new StringBuilder();
        // This builds a statement such as W.store.set('overlay', 'X'), where X is the API key for
        // the chosen type. Loading it as a javascript: URL runs it in the current page.
        sb.append("W.store.set('overlay', '").append(WeatherUnits.toApiKey(key)).append("')");
        webViewRadar.loadUrl("javascript:" + sb.toString());
        DebugLog.loge("changeLayer\n" + sb.toString());
        // Each layer change is followed by a unit update for the same type.
        changeMetric(key);
    }

    void changeMetric(String type) {
        String unit = WeatherUnits.getUnitLabel(getContext(), type);
        // When the overlay has no unit label, no setMetric script is sent.
        if (unit.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // For the API key X and the unit label U, the result is W.overlays.X.setMetric('U').
        sb.append("W.overlays." + WeatherUnits.toApiKey(type) + ".setMetric('").append(unit).append("')");
        webViewRadar.loadUrl("javascript:" + sb.toString());
        DebugLog.loge("changeMetric:\n" + sb.toString());
    }

    @Override
    public void showRadarType(String addressName) {
        tvAddressRadar.setText(addressName);
        // The label is read from the stored overlay type, not from the radarType field.
        tvTypeRadar.setText(WeatherUnits.getRadarLabel(context, PreferenceHelper.getRadarType(context)));
    }

    public void updateLocation(double latitude, double longitude) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            StringBuilder sb = new StringBuilder();
            // For latitude 10.5 and longitude -3.25, this gives W.maps.setView([10.5,-3.25]).
            sb.append("W.maps.setView(").append("[" + latitude + "," + longitude + "])");
            String script = "javascript:" + sb.toString();
            webViewRadar.loadUrl(script);
            // The current overlay and units are re-applied after the map moves.
            changeLayer(radarType);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadRadarPage() {
        // The URL uses the current fields, so the coordinates and radarType must be set before
        // this is called.
        String url = "https://radar.forecast.example/en/radar-mobile?lat=" + latitude +
                "&lng=" + longitude +
                "&overlay=" + WeatherUnits.toApiKey(radarType) +
                WeatherUnits.buildMetricQuery(getContext(), radarType);
        // JavaScript must be enabled for the javascript: calls that changeLayer and updateLocation
        // make.
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.loadUrl(url);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);

        try {
            // Resumes the WebView. Any failure is printed and loading carries on.
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webViewRadar.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // A progress of 42 shows as "42%". Failures are ignored, for example once the
                    // views are gone.
                    tvProgress.setText(String.format("%d%%", newProgress));
                } catch (Exception ignored) {
                }
            }
        });
        webViewRadar.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoaded = false;
                // The map stays hidden behind the progress layer until loading finishes, and each
                // start re-arms the timeout.
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                startLoadTimeout();
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // A finished page cancels the pending timeout.
                    handler.removeCallbacks(timeoutRunnable);
                } catch (Exception e) {
                }
                // The content is revealed once for each page that finishes.
                if (!pageLoaded) {
                    pageLoaded = true;
                    // With zero delay, showContent runs on a later turn of the message loop rather
                    // than inside this callback.
                    handler.postDelayed(() -> showContent(), 0L);
                }

            }

            private void showContent() {
                // This guards against the layer reference being gone by the time the posted task
                // runs.
                if (rlProgress != null) {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                }
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Cancelling the handler stops the load after a certificate error.
                handler.cancel();
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Load errors are only logged. The progress layer stays until the page finishes or
                // the timeout fires.
                DebugLog.loge("");
            }

            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }
        });
    }

    /**
     * 90000 ms is 90 seconds.
     */
    private static final long LOAD_TIMEOUT_MS = 90000L;
    private Handler handler;

    private void startLoadTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Pending callbacks are removed before posting, so only one timeout is queued and each
        // page start restarts the full 90 second window.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, LOAD_TIMEOUT_MS);
    }

    // Stops a page load that did not finish within the timeout
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                // When the timeout fires, loading is stopped and the progress layer is hidden.
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    public void loadAds() {
        // The gift button is hidden whether or not an ad is requested.
        btnRadarGift.setVisibility(View.GONE);
        boolean isAdsRequested = FeatureFlags.adsEnabled;

        if (isAdsRequested && UtilsLib.isNetworkConnect(context)) {
            // The banner is stored in the static ActivityObservers.bannerAdView, and the listener
            // shows or hides that view according to the load result.
            ActivityObservers.bannerAdView = AdHelper.createDefaultBanner(getContext(), new AdListener() {
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (ActivityObservers.bannerAdView != null) {
                        ActivityObservers.bannerAdView.setVisibility(View.GONE);
                    }
                }

                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (ActivityObservers.bannerAdView != null) {
                        ActivityObservers.bannerAdView.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The banner is attached to the ad container only when the ad was requested online.
            AdHelper.attachBannerView(llAdsRadar, ActivityObservers.bannerAdView);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the timeout first keeps it from firing after the activity is gone.
        if (handler != null) handler.removeCallbacks(timeoutRunnable);
        // Errors here are swallowed, so super.onDestroy always runs.
        try {
            webViewRadar.stopLoading();
            presenter.detachView();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
