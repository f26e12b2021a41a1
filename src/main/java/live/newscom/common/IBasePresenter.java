/*
 * Generic contract through which a presenter receives the view it drives.
 */
package live.newscom.common;

public interface IBasePresenter<V> {
    void setView(V view);
}
