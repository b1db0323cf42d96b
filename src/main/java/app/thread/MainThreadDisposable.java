package app.thread;

import f7.a_2;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MainThreadDisposable implements g7.b_2 {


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
                a_2.a().c(this::onDispose);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return unsubscribed.get();
    }
}
