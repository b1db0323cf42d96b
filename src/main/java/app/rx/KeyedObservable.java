package app.rx;

import d7.k_2;

/**
 * 带有key的Observable
 */
public abstract class KeyedObservable<K, T> extends k_2<T> {

    /**
     * 该Observable对应的key
     */
    public final K key;

    public KeyedObservable(K key) {
        this.key = key;
    }
}
