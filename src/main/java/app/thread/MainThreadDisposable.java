/*
 * A Disposable whose cleanup, onDispose, runs once and on the Android main thread. The
 * compareAndSet lets only the first dispose call act. When dispose is called from another thread,
 * onDispose is posted to the main scheduler, so isDisposed can report true before cleanup has run.
 */
package app.thread;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MainThreadDisposable implements io.reactivex.disposables.Disposable {


    public final AtomicBoolean unsubscribed = new AtomicBoolean();

    /**
     * 在主线程执行
     */
    public abstract void onDispose();

    @Override
    public final void dispose() {
        if (unsubscribed.compareAndSet(false, true)) {
            if (MainThread.isOnMainThread()) {
                onDispose();
            } else {
                AndroidSchedulers.mainThread().scheduleDirect(this::onDispose);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return unsubscribed.get();
    }
}
