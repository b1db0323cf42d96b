/*
 * Application class that sets up app-wide services at startup and tracks which screen is in the
 * foreground. attachBaseContext runs AppInstaller before onCreate. onCreate then initialises the
 * Facebook SDK, publishes the static instance, starts AppSession, registers notification channels
 * on Android 8.0 and later, and starts Mobile Ads. A lifecycle callback records the local class
 * name of each resumed activity in currentActivityName, which getCurrentActivityName exposes to
 * the rest of the app.
 */
package com.valtavo.planet.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.valtavo.planet.R;

import init.AppInstaller;
import session.AppSession;

public class PlanetApp extends MultiDexApplication{

    /**
     * Set in onCreate, so it is null for code that runs earlier, including AppInstaller.install
     * from attachBaseContext.
     */
    public static PlanetApp instance;

    public static PlanetApp getInstance() {
        return instance;
    }

    public String currentActivityName;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext is the earliest application hook, running before content providers and
        // before onCreate.
        AppInstaller.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // As facebook-core's FacebookInitProvider does; where that provider has run already, this
        // is a no-op.
        FacebookSdk.sdkInitialize(this);
        // Published before AppSession.init so code reached from that call can already use
        // getInstance.
        instance = this;
        AppSession.getInstance().init(this,false);
        // 创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
        }
        // Ad SDK start-up completes asynchronously; the completion callback receives the status
        // and does nothing with it.
        MobileAds.initialize(this, PlanetApp::onAdsInitialized);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Activities whose local name contains the Mobile Ads package, such as full-screen
                // ads, are skipped. This keeps the recorded name as the last app screen behind
                // them. getLocalClassName is relative to the app package, so those Ads activities
                // report their full name here.
                if (!activity.getLocalClassName().contains("com.google.android.gms.ads.")) {
                    currentActivityName = activity.getLocalClassName();
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }


    @TargetApi(Build.VERSION_CODES.O)
    public final void createNotificationChannels() {
        // Registers three channels of rising importance: background at MIN with no lights, status
        // at LOW with lights, and user requests at HIGH with vibration. Creating a channel again
        // with an existing id does not change its importance, so new importance values reach only
        // fresh installs.
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Create channel to show notifications.
        String channelId = "openvpn_bg";
        String channelName = getString(R.string.channel_name_background);
        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_MIN);
        notificationChannel.setDescription(getString(R.string.channel_description_background));
        notificationChannel.enableLights(false);
        notificationChannel.setLightColor(Color.DKGRAY);
        mNotificationManager.createNotificationChannel(notificationChannel);

        // Create channel for NEW_STATUS notifications
        String channelId2 = "openvpn_newstat";
        CharSequence channelName2 = getString(R.string.channel_name_status);
        int importance2 = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel2 = new NotificationChannel(channelId2, channelName2, importance2);
        notificationChannel2.setDescription(getString(R.string.channel_description_status));
        notificationChannel2.enableLights(true);
        notificationChannel2.setLightColor(Color.BLUE);
        mNotificationManager.createNotificationChannel(notificationChannel2);

        // Create channel for userReQ notifications
        String channelId3 = "openvpn_userreq";
        CharSequence channelName3 = getString(R.string.channel_name_userreq);
        int importance3 = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel3 = new NotificationChannel(channelId3, channelName3, importance3);
        notificationChannel3.setDescription(getString(R.string.channel_description_userreq));
        notificationChannel3.enableVibration(true);
        notificationChannel3.setLightColor(Color.CYAN);
        mNotificationManager.createNotificationChannel(notificationChannel3);
    }


    /**
     * Null until the first non-ad activity has resumed.
     */
    public String getCurrentActivityName() {
        return currentActivityName;
    }

    public static void onAdsInitialized(InitializationStatus status) {
    }
}
