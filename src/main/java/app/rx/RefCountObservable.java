package app.rx;

import d7.k_2;

import io.reactivex.internal.operators.observable.ObservableRefCount;

import j7.g_2;

/**
 * 可连接的Observable，可转为自动管理订阅的Observable
 */
public abstract class RefCountObservable<T> extends k_2<T> {

    public k_2<T> refCount() {
        return z7.a_2.n(new ObservableRefCount<>(this));
    }

    public abstract void subscribeActual(g_2<? super g7.b_2>
                                                    subscriber);

}
