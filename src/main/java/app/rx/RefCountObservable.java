/*
 * ConnectableObservable base whose refCount wraps this in ObservableRefCount through
 * RxJavaPlugins.onAssembly, so assembly hooks still apply. Subclasses implement connect, which
 * hands the connection's Disposable to the given consumer.
 */
package app.rx;

import io.reactivex.Observable;

import io.reactivex.internal.operators.observable.ObservableRefCount;

import io.reactivex.functions.Consumer;

/**
 * 可连接的Observable，可转为自动管理订阅的Observable
 */
public abstract class RefCountObservable<T> extends io.reactivex.observables.ConnectableObservable<T> {

    public Observable<T> refCount() {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableRefCount<>(this));
    }

    public abstract void connect(Consumer<? super io.reactivex.disposables.Disposable>
                                                    subscriber);

}
