/*
 * Sits between an IHomeView and a HomeModel. Each public method checks connectivity with
 * NetworkUtils, asks the model for data, and routes the model's success and error callbacks to the
 * matching view methods. setView must be called before any method that can reach the view, because
 * view is used without a null check, including for the offline message. The reporting calls
 * (token, share, read count) do nothing when offline and ignore errors. Only a successful token
 * upload changes stored state.
 */
package live.newscom.home;

import android.content.Context;

import live.newscom.common.IBasePresenter;
import live.newscom.models.response.NewsData;
import live.newscom.utils.NetworkUtils;
import live.newscom.utils.PreferenceUtils;

public class HomePresenter implements IBasePresenter<IHomeView> {
    Context context;
    IHomeView view;
    HomeModel model;

    public HomePresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setView(IHomeView view) {
        this.view = view;
    }

    public void getAllNews(int limit, int publishedIndex, String type, String language, String group, String categoryFilter, boolean shouldShowLoading) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // showLoading and hideLoading are only paired when shouldShowLoading is true, on
            // success and on error. Refreshes made with false leave the indicator alone.
            if (shouldShowLoading)
                view.showLoading();
            getModel().getNews(limit, publishedIndex, type, language, group, categoryFilter, newsResponse -> {
                if (shouldShowLoading)
                    view.hideLoading();
                view.getNewsSuccess(newsResponse);
            }, s -> {
                if (shouldShowLoading)
                    view.hideLoading();
                view.showMessage(s);
            });
        } else view.showMessage("No Active internet connection");
    }

    /**
     * Same request as getAllNews but with no loading indicator. Results go to loadMoreNewsSuccess
     * instead of getNewsSuccess.
     */
    public void loadMoreNews(int limit, int publishedIndex, String type, String language, String group, String categoryFilter) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            getModel().getNews(limit, publishedIndex, type, language, group, categoryFilter, newsResponse -> view.loadMoreNewsSuccess(newsResponse), s -> view.showMessage(s));
        } else view.showMessage("No Active internet connection");
    }

    public void getFlashNews(int limit, String type, String language) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            getModel().getFlashNews(limit, type, language, flashNews -> view.getFlashNewsSuccess(flashNews), s -> view.showMessage(s));
        } else view.showMessage("No Active internet connection");
    }

    public void getPremiumNews(int limit, String type, String language) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            getModel().getPremiumNews(limit, type, language, newsData -> view.getPremiumNewsSuccess(newsData), s -> view.showMessage(s));
        } else view.showMessage("No Active internet connection");
    }

    /**
     * The image name from newsData is downloaded, and the local file path is stored on the same
     * NewsData as its share image URL before the view is told. shouldShare is passed through
     * unchanged.
     */
    public void downloadImage(NewsData newsData, boolean shouldShare) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            getModel().downloadImage(context, newsData.getImageUrl(), result -> {
                newsData.setShareImageUrl(result);
                view.downloadImageSuccess(newsData, shouldShare);
            }, s -> view.showMessage(s));
        } else view.showMessage("No Active internet connection");
    }

    /**
     * The firebaseRegistrationTokenRefreshed flag is set to false only after a successful upload.
     * When offline or on error it keeps its previous value.
     */
    public void sendRegToken(String deviceId, String language, String registrationToken, String[] category) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            getModel().sendRegToken(deviceId, language, registrationToken, category, s -> {
                PreferenceUtils.getInstance().getPreference(context).edit().putBoolean("firebaseRegistrationTokenRefreshed", false).apply();
            }, s -> {});
        }
    }

    /**
     * Both callbacks are empty, so the outcome is ignored. The model takes dateAndTime before
     * deviceId, the reverse of this method's order.
     */
    public void sendShareDetails(String newsId, String deviceId, String dateAndTime) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            getModel().sendShareDetails(newsId, dateAndTime, deviceId, result -> {}, s -> {});
        }
    }

    public void sendReadCount(String newsId, String deviceId, String dateOfSeen) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            getModel().sendReadCount(newsId, deviceId, dateOfSeen, result -> {}, s -> {});
        }
    }

    /**
     * HomeModel has no fields, so one instance, created on first use, serves every request.
     */
    private HomeModel getModel() {
        if (model == null)
            model = new HomeModel();
        return model;
    }
}
