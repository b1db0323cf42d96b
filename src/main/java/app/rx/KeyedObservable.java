/*
 * Abstract RxJava Observable that carries an immutable key, fixed at construction, alongside its
 * emissions.
 */
package app.rx;

import io.reactivex.Observable;

/**
 * 带有key的Observable
 */
public abstract class KeyedObservable<K, T> extends Observable<T> {

    /**
     * 该Observable对应的key
     */
    public final K key;

    public KeyedObservable(K key) {
        this.key = key;
    }
}
