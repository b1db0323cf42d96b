/*
 * Receives the outcome of a backend call: the body on success, or a status code and a message on
 * error.
 */
package network;

/**
 * Result of one ApiClient call, delivered on the main thread. data is the raw response body;
 * code is the HTTP status, or -1 when the request failed before an answer came.
 */
public interface ApiCallback<T> {

    void onResult(T data);

    void onError(int code, String msg);
}
