/*
 * Looks up places for typed text and lets the user pick one to add to the saved addresses. Text
 * changes feed a PublishSubject debounced to 400 ms that runs a local lookup; an empty local
 * answer falls back to a network request, whose parsed results are saved through
 * ApplicationModules and shown if the text has not changed. searchingOnServer and
 * lastSearchedQuery are shared by the server path, a 10 s timeout task and searchLocal. A pending
 * request therefore suppresses a local lookup of the same text, and a timeout retries locally.
 * Picking a result that is not already saved stores it and returns RESULT_OK.
 */
package com.weather.today.forecast.devapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import com.google.gson.JsonObject;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.FeatureFlags;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.adapters.SearchLocationAdapter;
import com.weather.today.forecast.devapp.network.RequestType;
import com.weather.today.forecast.devapp.network.UrlBuilder;
import com.weather.today.forecast.devapp.network.VolleyRequest;
import com.weather.today.forecast.devapp.helper.AdHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.Preference;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.Location.ResultSearch;
import com.weather.today.forecast.devapp.models.search.SearchAddress;
import com.weather.today.forecast.devapp.models.search.SearchAddressEntity;
import com.weather.today.forecast.devapp.weather.ActivityObservers;
import com.weather.today.forecast.devapp.weather.listeners.ItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationActivity extends BaseActivity implements ItemClickListener {
    private EditText searchInput;
    private ListView resultList;
    private TextView recentLabel;
    private ImageView closeIcon;
    private View containerView;
    private View progressView;
    private LinearLayout bannerLayout;
    private SearchLocationAdapter resultAdapter;
    private ArrayList<Address> results = new ArrayList<>();
    private Handler handler;
    /**
     * Updated by the layout listener. It decides whether the close icon hides the keyboard or
     * leaves, and whether the delayed task may show the banner again.
     */
    private boolean keyboardVisible = false;
    /**
     * True while a server search is pending. Its answer or the timeout task clears it.
     */
    private boolean searchingOnServer = false;
    /**
     * Untrimmed field text, updated on every change. Local and server answers are compared with it
     * so results for text no longer typed are dropped.
     */
    private String currentQuery = "";
    /**
     * Set when a server search starts, so searchLocal skips a local lookup for the same text.
     * Cleared when the server answers or on timeout.
     */
    private String lastSearchedQuery = "";
    /**
     * Receives every non-empty text change; only the value left after 400 ms without a newer one
     * reaches searchLocal.
     */
    private io.reactivex.subjects.PublishSubject<String> queryPublisher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        initViews();
    }

    private void initViews() {
        containerView = findViewById(R.id.container_search);
        progressView = findViewById(R.id.progressBar);
        closeIcon = findViewById(R.id.iv_close);
        recentLabel = findViewById(R.id.tv_recent_address_searched);
        searchInput = findViewById(R.id.et_search_location);
        resultList = findViewById(R.id.lv_search_location);
        bannerLayout = findViewById(R.id.ll_banner_bottom);
        recentLabel.setVisibility(View.GONE);

        setupQueryStream();
        watchKeyboardVisibility();

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With text in the field, the close icon clears it, and the watcher then clears
                // the results. With an empty field, it hides an open keyboard first, and goes back
                // only once the keyboard is already hidden.
                if (searchInput.getText().toString().isEmpty()) {
                    if (keyboardVisible)
                        UtilsLib.hideKeyboard(getContext(), searchInput);
                    else
                        onBackPressed();
                } else {
                    searchInput.setText("");
                }
            }
        });

        recentLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label shown over local results sends the trimmed text straight to
                // the server.
                recentLabel.setVisibility(View.GONE);
                UtilsLib.hideKeyboard(getContext(), searchInput);
                searchOnServer(searchInput.getText().toString().trim());
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text clears results at once instead of passing through the debounce, so
                // they vanish without the 400 ms wait.
                currentQuery = searchInput.getText().toString();
                if (searchInput.getText().toString().isEmpty()) {
                    recentLabel.setVisibility(View.GONE);
                    results.clear();
                    refreshResults();
                } else {
                    queryPublisher.onNext(searchInput.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action sends the trimmed text to the server. Other actions
                // return false so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    recentLabel.setVisibility(View.GONE);
                    UtilsLib.hideKeyboard(getContext(), searchInput);
                    searchOnServer(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        showBannerAd();


    }

    public void showBannerAd() {
        if (FeatureFlags.adsEnabled) {
            DebugLog.loge("");
            AdHelper.attachBannerView(bannerLayout, ActivityObservers.locationBannerAd);
        }
    }

    private void setupQueryStream() {
        queryPublisher = io.reactivex.subjects.PublishSubject.create();
        // Example: typing "par" then "pari" 100 ms later emits only "pari", 400 ms after the last
        // key. observeOn starts searchLocal on the main thread.
        queryPublisher.debounce(400, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String query) {
                        if (query != null && !query.isEmpty()) {
                            searchLocal(query);
                        }
                    }
                });
    }

    private void watchKeyboardVisibility() {
        containerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root height minus the container's height approximates the keyboard's space,
                // and above 200 px the keyboard counts as open. Example: a root of 1920 and a
                // container of 1100 give 820, so the banner is hidden.
                int screenHeight = containerView.getRootView().getHeight();
                int keypadHeight = screenHeight - containerView.getHeight();
                if (keypadHeight > 200) {
                    keyboardVisible = true;
                    bannerLayout.setVisibility(View.GONE);
                } else {
                    keyboardVisible = false;
                    // The banner returns 250 ms after the keyboard closes, and only if it has not
                    // reopened in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!keyboardVisible) {
                                bannerLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 250);
                }
            }
        });
    }

    public void refreshResults() {
        // Each refresh builds a new adapter over the same results list and makes the list visible.
        resultAdapter = new SearchLocationAdapter(this, results, this);
        resultList.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
        resultList.setVisibility(View.VISIBLE);
    }

    private void searchLocal(String textSearch) {
        // When a server search for this exact text is pending, the local lookup is skipped. The
        // guard compares against the trimmed text stored by searchOnServer.
        if (lastSearchedQuery.equals(textSearch)) {
            return;
        }
        DebugLog.loge("searchLocal");
        // The callback returns the query the lookup ran for, which onLocalResults checks against
        // the current text.
        ApplicationModules.getInstants().searchLocal(this, textSearch,
                (query, addressSearchedList) -> onLocalResults(textSearch, query, addressSearchedList));
    }

    private void onLocalResults(String textSearch, String query, List addressSearchedList) {
        // Answers for text no longer in the field are dropped, and at most 50 entries are shown: a
        // 73-entry answer keeps entries 0 to 49. Any exception is logged and ends the update
        // early.
        if (currentQuery.equals(query)) {
            try {
                results.clear();
                if (addressSearchedList.size() >= 50) {
                    results.addAll(
                            new ArrayList<Address>(addressSearchedList.subList(0, 50))
                    );
                } else {
                    results.addAll(addressSearchedList);
                }
                refreshResults();
                if (results.isEmpty())//tìm kiếm trên server khi không có kết quả tìm kiếm
                {
                    recentLabel.setVisibility(View.GONE);
                    searchOnServer(textSearch);
                } else {
                    // A non-empty local answer shows recentLabel, which the user can tap to query
                    // the server anyway.
                    recentLabel.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    private void searchOnServer(String textSearch) {
        // Without network, only a toast is shown and no state changes. With network, the text goes
        // into lastSearchedQuery, progress shows and the timeout restarts.
        if (WeatherUtils.isNetworkAvailable(this)){
            lastSearchedQuery = textSearch;
            progressView.setVisibility(View.VISIBLE);
            searchingOnServer = true;
            DebugLog.loge("searchOnServer");
            VolleyRequest request = new VolleyRequest();
            // onRequestSuccess uses the tag it receives as the searched text, both for saving and
            // for comparing with the field.
            request.sendWeatherRequestWithTag(UrlBuilder.buildAddressUrl(textSearch), "SEARCH_ADDRESS", true,
                    this, RequestType.LOCATION_REQUEST, textSearch);
            resetSearchTimeout();
        }
        else {
            Toast.makeText(getContext(), getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs 10 s after the latest server search. If no answer has cleared searchingOnServer by
     * then, it hides progress and clears lastSearchedQuery before calling searchLocal, since the
     * guard there would otherwise skip the same text.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (searchingOnServer) {
                searchingOnServer = false;
                DebugLog.loge("Time out search address");
                progressView.setVisibility(View.GONE);
                lastSearchedQuery = "";
                searchLocal(searchInput.getText().toString().trim());
            }
        }
    };

    public void resetSearchTimeout() {
        // The handler is created on first use. Removing the pending task first means only the
        // newest search's window counts: searches at 0 s and 4 s time out at 14 s.
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(timeoutTask);
        long delay = 10000L;
        handler.postDelayed(timeoutTask, delay);
    }

    private void saveSearchResults(String query, ResultSearch resultSearch) {
        // Nothing is stored for empty text or for a missing or unparsed response.
        if (query == null || query.isEmpty() || resultSearch == null || resultSearch.getResults() == null)
            return;

        SearchAddress searchAddress = new SearchAddress();
        // Entries are keyed by WeatherUtils.toSearchName(query). A result whose geometry access
        // throws is skipped and the rest are still saved, each with an empty country name.
        searchAddress.key = WeatherUtils.toSearchName(query);
        List<SearchAddressEntity> results = new ArrayList<>();
        for (int i = 0; i < resultSearch.getResults().size(); i++) {
            try {
                Address address = resultSearch.getResults().get(i);
                SearchAddressEntity addressSearched = new SearchAddressEntity();
                addressSearched.address_name = address.getFormatted_address();
                addressSearched.country_name = "";
                addressSearched.latitude = address.getGeometry().getLocation().getLat();
                addressSearched.longitude = address.getGeometry().getLocation().getLng();
                results.add(addressSearched);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        searchAddress.results = results;
        ApplicationModules.getInstants().saveAddressSearched(this, searchAddress);
    }

    @Override
    public synchronized void finishOnce() {
        closeScreen();
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String responseMessage, String tag) {
        super.onRequestSuccess(requestType, responseMessage, tag);
        DebugLog.logd("searchText: " + tag);
        // Only LOCATION_REQUEST answers are handled. For them, the pending state is cleared and
        // progress hidden even when parsing failed, while results are saved only when parsing
        // worked.
        if (requestType.equals(RequestType.LOCATION_REQUEST)) {
            ResultSearch resultSearch = parseSearchResponse(responseMessage);
            if (resultSearch != null) {
                saveSearchResults(tag, resultSearch);
                // What the server found for the text still typed is shown at once.
                if (tag.equals(currentQuery.trim()) && resultSearch.getResults() != null) {
                    results.clear();
                    results.addAll(resultSearch.getResults());
                    refreshResults();
                }
            }
            searchingOnServer = false;
            lastSearchedQuery = "";
            progressView.setVisibility(View.GONE);
        }
    }

    private ResultSearch parseSearchResponse(String response) {
        ResultSearch resultSearch = null;
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            // The body is read into a JsonObject and then mapped to ResultSearch. Any parse
            // failure yields null, which onRequestSuccess treats as nothing found.
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            Type searchResultType = new com.google.gson.reflect.TypeToken<ResultSearch>() {
            }.getType();
            resultSearch = gson.fromJson(jsonObject, searchResultType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultSearch;
    }

    @Override
    public void onItemClick(View view, int position, boolean isLongClick) {
        if (view.getId() == R.id.ll_item_search) {
            // location inSavedLocationList
            List<Address> addressList = Preference.getAddressList(getContext());
            // A result matches a saved address when both formatted addresses are non-null and
            // equal ignoring case; the loop stops at the first match.
            boolean locationSearchIsSameLocationInSavedLocationList = false;
            if (addressList != null) {
                for (int i = 0; i < addressList.size(); i++) {
                    Address address = addressList.get(i);
                    locationSearchIsSameLocationInSavedLocationList =
                                    (results.get(position).getFormatted_address() != null &&
                                    address.getFormatted_address() != null) &&
                            results.get(position).getFormatted_address().equalsIgnoreCase(address.getFormatted_address());
                    if (locationSearchIsSameLocationInSavedLocationList) {
                        break;
                    }
                }
            }

            // Only a new address is stored and returned as KEY_ADD_ADDRESS_SEARCH with RESULT_OK.
            // For a duplicate no result is set, so the caller gets the platform default
            // RESULT_CANCELED and MyLocationActivity does not reload.
            if (!locationSearchIsSameLocationInSavedLocationList) {
                Preference.addAddress(this, results.get(position));
                Intent data = new Intent();
                setResult(Activity.RESULT_OK, data);
                data.putExtra("KEY_ADD_ADDRESS_SEARCH", results.get(position));
            }
            finish();
        }
    }


}
