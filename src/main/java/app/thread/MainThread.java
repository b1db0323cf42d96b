/*
 * Tells whether the caller runs on the Android main thread by comparing the current Looper with
 * the main one. isOnMainThread passes that check through
 * AutoDisposeAndroidPlugins.onCheckMainThread, so a plugin hook can replace it.
 */
package app.thread;

import android.os.Looper;

import io.reactivex.functions.BooleanSupplier;

import com.uber.autodispose.android.AutoDisposeAndroidPlugins;

public class MainThread {


    public static final BooleanSupplier mainThreadCheck = () -> isMainThread();

    /**
     * 当前是否在主线程
     */
    public static boolean isOnMainThread() {
        return AutoDisposeAndroidPlugins.onCheckMainThread(mainThreadCheck);
    }

    public static boolean isMainThread() throws Exception {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
