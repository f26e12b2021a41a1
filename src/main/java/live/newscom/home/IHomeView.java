/*
 * Defines the callbacks the home presenter uses to drive the screen: loading toggles, user
 * messages, and one success method per kind of data. downloadImageSuccess also carries back the
 * shouldShare flag.
 */
package live.newscom.home;

import java.util.List;

import live.newscom.models.response.FlashNews;
import live.newscom.models.response.NewsData;
import live.newscom.models.response.NewsResponse;

public interface IHomeView {
    void showLoading();
    void hideLoading();
    void showMessage(String message);
    void getNewsSuccess(NewsResponse newsResponse);
    void loadMoreNewsSuccess(NewsResponse response);
    void getFlashNewsSuccess(List<FlashNews> flashNews);
    void getPremiumNewsSuccess(List<NewsData> newsData);
    void downloadImageSuccess(NewsData newsData, boolean shouldShare);
}
