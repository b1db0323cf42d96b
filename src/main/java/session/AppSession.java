/*
 * Holds the app-wide backend session in one eagerly created instance, reached through getInstance
 * or config alike. init must run before getApi returns a client, because apiClient is null until
 * then. The secret key is kept apart from the other fields and reached only through its getter and
 * setter.
 */
package session;

import android.app.Application;

import network.ApiClient;

/**
 * The app's one session with its backend: the app id, the secret key the token call hands out
 * (sent with every later call), the API client and the ad place numbers the screens show ads in.
 * The place numbers match the adsPlace values of the backend's ad config.
 */
public class AppSession {

    /**
     * Created when the class loads, so getInstance and config always return this same object.
     */
    public static final AppSession instance = new AppSession();

    public static AppSession getInstance() {
        return instance;
    }

    public static AppSession config() {
        return instance;
    }

    public String id = "planet-android";
    public boolean debug;
    public ApiClient apiClient;
    /**
     * volatile so that a key set on one thread is seen by the next read on any other thread; it is
     * null until setSecretKey runs.
     */
    private volatile String secretKey;

    /**
     * The tests see place 1 for the splash's open ad, 3 for the interstitial shown on leaving a
     * screen, and 12 for a screen's native, which match openSlot, exitSlot and nativeAdSlot.
     */
    public final int openSlot = 1;
    public final int interstitialSlot = 2;
    public final int exitSlot = 3;
    public final int resultSlot = 4;
    public final int recommendSlot = 5;
    public final int overDisNativeSlot = 6;
    public final int overNativeSlot = 7;
    public final int overInterstitialSlot = 8;
    public final int nativeSlotId = 9;
    public final int interstitialSlotId = 10;
    public final int failAdPosition = 11;
    public final int nativeAdSlot = 12;
    public final int interstitialAdSlot = 13;

    /**
     * Each call replaces any earlier client.
     */
    public void init(Application app, boolean debug) {
        this.debug = debug;
        apiClient = new ApiClient(app);
    }

    public ApiClient getApi() {
        return apiClient;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
