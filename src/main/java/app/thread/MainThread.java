package app.thread;

import android.os.Looper;

import j7.e_2;

import w5.a_2;

public class MainThread {


    public static final e_2 mainThreadCheck = () -> isMainThread();

    /**
     * 当前是否在主线程
     */
    public static boolean isOnMainThread() {
        return a_2.a(mainThreadCheck);
    }

    public static boolean isMainThread() throws Exception {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
