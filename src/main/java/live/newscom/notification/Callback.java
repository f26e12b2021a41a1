/*
 * Generic single-method hook that hands one response of type T to its caller.
 */
package live.newscom.notification;

public interface Callback<T> {
    void execute(T response);
}
