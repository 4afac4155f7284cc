/*
 * Android application class that sets up analytics, push, attribution and a service check when the
 * process starts, and keeps process-wide static references. The constructor stores the instance,
 * so getInstance() already works inside onCreate. onCreate sets up Repro, then registers push
 * either with stored IDs or by enabling push. On pre-M devices it updates the security provider,
 * optionally starts Adjust, and then initialises and runs the service check. Other code sets the
 * activity and purchase service through the static setters, and they stay null until then.
 */
package com.renralia.joshige.tenka.en;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.renralia.joshige.common.servicecheck.JsgServiceCheck;
import com.renralia.joshige.tenka.en.service.PurchaseService;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;

import io.repro.android.Repro;

public class App extends Application {

    /**
     * Set in the constructor, which runs before attachBaseContext and onCreate, so code reached
     * from onCreate sees a non-null value.
     */
    private static App instance;
    /**
     * Static and overwritten by each setActivity call, so it holds only the most recently passed
     * activity.
     */
    private static Activity activity;
    private static JsgServiceCheck jsgServiceCheck = new JsgServiceCheck();
    private static PurchaseService purchaseService = null;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Repro
        Repro.setup(this, getString(R.string.repro_sdk_token));

        // Repro token
        SharedPreferences sp = getInstance().getSharedPreferences(getInstance().getString(R.string.preference_name_repro_token), Context.MODE_PRIVATE);
        // The empty-string default means a missing stored token takes the enable-push branch
        // below.
        String repro_id = sp.getString(getInstance().getString(R.string.preference_key_repro_token), "");

        // SNS ID
        JsgCommonHelper jsl = new JsgCommonHelper(getInstance());
        jsl.loadAppStartData();
        String sns_id = jsl.getAppSnsId();

        // Register repro device
        if(repro_id.equals("") || sns_id.equals("")) {
            Repro.enablePushNotification();
        }else{
            Repro.setPushRegistrationID(repro_id);
            Repro.setUserID(sns_id);
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            updateAndroidSecurityProvider();
        }
        // Adjust starts only when this string is exactly "0"; any other value skips attribution
        // setup entirely.
        if(this.getString(R.string.advertisement_flag).equals("0")) {
            String appToken = this.getString(R.string.adjust_app_token);
            String environment = "production";
            // The same debug_flag "1" test also picks the test app id and the debug argument of
            // initJsgServiceCheck.
            if(this.getString(R.string.debug_flag).equals("1")) {
                environment = "sandbox";
            }
            AdjustConfig config = new AdjustConfig(this, appToken, environment);
            config.setLogLevel(LogLevel.INFO);
            Adjust.onCreate(config);
        }

        String app_id;
        if (this.getString(R.string.debug_flag).equals("1")) {
            app_id = getString(R.string.test_app_id);
        } else {
            app_id = getString(R.string.app_id);
        }

        getJsgServiceCheck().initJsgServiceCheck(
                app_id,
                getResources().getDrawable(R.drawable.icon_push),
                this.getString(R.string.debug_flag).equals("1")
        );
        // Called after initJsgServiceCheck, so the forced check runs with the app id, icon and
        // debug mode just supplied.
        getJsgServiceCheck().onceForceCheck();
    }

    @Override public void onTerminate(){
        super.onTerminate();
    }

    public App() {
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static void setActivity(Activity activity) {
        App.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }


    public static JsgServiceCheck getJsgServiceCheck() {
        return jsgServiceCheck;
    }

    public static void setPurchaseService(PurchaseService service) {
        purchaseService = service;
    }

    public static PurchaseService getPurchaseService() {
        return purchaseService;
    }

    /**
     * Both Play services failures are only printed, so onCreate carries on even when the provider
     * update fails.
     */
    private void updateAndroidSecurityProvider() {
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }
}
