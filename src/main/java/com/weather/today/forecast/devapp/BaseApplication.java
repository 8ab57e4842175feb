/*
 * Application subclass that keeps a static reference to the running app, builds a Volley request
 * queue on first use, and on creation starts the news helper and sets up and updates widgets.
 * onCreate stores the instance before anything else and stops early when the process is being
 * replaced. The initialized flag is separate state that only the static mark methods change.
 */
package com.weather.today.forecast.devapp;

import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.utility.DebugLog;
import com.weather.today.forecast.devapp.news.WeatherNewsHelper;
import com.weather.today.forecast.devapp.widgets.WidgetStore;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = BaseApplication.class.getSimpleName();
    private static BaseApplication instance;

    private RequestQueue requestQueue;
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void markInitialized() {
        initialized = true;
    }

    public static void markUninitialized(){
        initialized = false;
    }

    public static synchronized BaseApplication getInstance() {
        if (instance == null)
            instance = new BaseApplication();
        return instance;
    }

    /**
     * Created lazily with the application context, so the first call must come after the
     * application is attached.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // TextUtils.isEmpty treats null as empty, so a null or empty tag falls back to TAG and
        // every queued request has a tag that Volley can cancel by.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the replacing check, so getInstance returns this object even when the rest of
        // startup is skipped.
        instance = this;

        if(isAppReplacing()) return;

        // An exception from initialize is swallowed, so start and the widget setup still run.
        try{
            WeatherNewsHelper.initialize(this);
        }catch (Exception e){

        }

        WeatherNewsHelper.start(this);
        WidgetStore.initialize(this);
        WidgetStore.update(this);
    }

    /**
     * A null Resources object is taken as a sign that the package is being replaced: the process
     * is killed, and true makes onCreate return.
     */
    private boolean isAppReplacing(){
        if(null==getResources()){
            DebugLog.loge("app is replacing...kill");
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }

        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        java.lang.Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
