/*
 * Wraps the home screen's backend calls. Each public method builds a Retrofit call from one of
 * RestService's API objects and hands it to RestService.enqueueWithRetry. It reports back through
 * two Callback instances, one for the payload and one for a user-facing error string. The class
 * has no fields, so nothing is shared between requests and the methods can be called in any order.
 * News, flash news, premium news and token registration use getCommonAPI, the image download uses
 * getDownloadAPI, and the share and read-count reports use getMISAPI.
 */
package live.newscom.home;

import android.content.Context;
import android.util.ArrayMap;

import com.google.common.io.ByteSink;
import com.google.common.io.Files;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import live.newscom.models.response.BaseResponse;
import live.newscom.models.response.FlashNews;
import live.newscom.models.response.FlashNewsResponse;
import live.newscom.models.response.NewsData;
import live.newscom.models.response.NewsResponse;
import live.newscom.models.response.PremiumNewsResponse;
import live.newscom.notification.Callback;
import live.newscom.notification.RestService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class HomeModel {

    /**
     * The API call takes the arguments in a different order from this method: language, group,
     * publishedIndex, categoryFilter, type, limit. Keep the two in step if either signature changes.
     */
    public void getNews(final int limit, final int publishedIndex, final String type, final String language, String group, String categoryFilter, final Callback<NewsResponse> callback, final Callback<String> errorCallback) {
        Call<NewsResponse> call = RestService.getCommonAPI().getNews(language, group, publishedIndex, categoryFilter, type, limit);
        RestService.enqueueWithRetry(call, new retrofit2.Callback<NewsResponse>() {
            @Override
            public void onResponse(Call<NewsResponse> call, Response<NewsResponse> response) {
                // A non-success HTTP status reaches the error callback with the same fixed message
                // as a transport failure, so callers cannot tell the two apart.
                if (response.isSuccessful()) {
                    // The whole NewsResponse is passed on, unlike the flash and premium methods,
                    // which unwrap getData().
                    callback.execute(response.body());
                } else
                    errorCallback.execute("Something went wrong..Please retry");
            }

            @Override
            public void onFailure(Call<NewsResponse> call, Throwable t) {
                // Retrofit calls onFailure for network errors and for exceptions raised while
                // building the request or converting the body.
                errorCallback.execute("Something went wrong..Please retry");
            }
        });
    }

    /**
     * The API takes language, type, limit, the reverse of this method's limit, type, language.
     */
    public void getFlashNews(final int limit, String type, String language, final Callback<List<FlashNews>> callback, final Callback<String> errorCallback) {
        Call<FlashNewsResponse> call = RestService.getCommonAPI().getFlashNews(language, type, limit);
        RestService.enqueueWithRetry(call, new retrofit2.Callback<FlashNewsResponse>() {
            @Override
            public void onResponse(Call<FlashNewsResponse> call, Response<FlashNewsResponse> response) {
                // On success only the data list inside FlashNewsResponse reaches the callback.
                if (response.isSuccessful())
                callback.execute(response.body().getData());
                else
                    errorCallback.execute("Something went wrong..Please retry");
            }

            @Override
            public void onFailure(Call<FlashNewsResponse> call, Throwable t) {
                errorCallback.execute("Something went wrong..Please retry");
            }
        });
    }

    /**
     * Same argument reversal as getFlashNews: the API takes language, type, limit.
     */
    public void getPremiumNews(final int limit, final String type, final String language, final Callback<List<NewsData>> callback, final Callback<String> errorCallback) {
        Call<PremiumNewsResponse> call = RestService.getCommonAPI().getPremiumNews(language, type, limit);
        RestService.enqueueWithRetry(call, new retrofit2.Callback<PremiumNewsResponse>() {
            @Override
            public void onResponse(Call<PremiumNewsResponse> call, Response<PremiumNewsResponse> response) {
                if (response.isSuccessful())
                    callback.execute(response.body().getData());
                else
                    errorCallback.execute("Something went wrong..Please retry");
            }

            @Override
            public void onFailure(Call<PremiumNewsResponse> call, Throwable t) {
                errorCallback.execute("Something went wrong..Please retry");
            }
        });
    }

    /**
     * Fetches the named image through the download API and stores it in the app's cache directory.
     * The callback receives the absolute path of the local file rather than the bytes.
     */
    public void downloadImage(final Context context, final String imageFileName, final Callback<String> callback, final Callback<String> errorCallback) {
        Call<ResponseBody> call = RestService.getDownloadAPI().downloadImage(imageFileName);
        RestService.enqueueWithRetry(call, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // createTempFile inserts a unique part between prefix and suffix, so each
                        // download gets its own new file instead of overwriting an earlier one.
                        File tmpFile = File.createTempFile("temp_image", ".jpg", context.getCacheDir());
                        ByteSink sink = Files.asByteSink(tmpFile);
                        // bytes() reads the entire body into memory before the sink writes it.
                        // requireNonNull throws NullPointerException if the body is absent.
                        sink.write(Objects.requireNonNull(response.body()).bytes());
                        callback.execute(tmpFile.getAbsolutePath());
                    } catch (IOException e) {
                        // Errors while reading the body or writing the file are printed and then
                        // reported with the same message as a failed request.
                        e.printStackTrace();
                        errorCallback.execute("Something went wrong..Please retry");
                    }
                } else
                    errorCallback.execute("Something went wrong..Please retry");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                errorCallback.execute("Something went wrong..Please retry");
            }
        });
    }

    /**
     * Posts the device's push registration as a map. The category array is put in as it is, so the
     * API's converter decides how it is serialised.
     */
    public void sendRegToken(final String deviceId, final String language, final String registrationToken, final String[] category, final Callback<Boolean> callback, final Callback<String> errorCallback) {
        // The server keys are device, language, token and category.
        Map<String, Object> mapData = new ArrayMap<>();
        mapData.put("device", deviceId);
        mapData.put("language", language);
        mapData.put("token", registrationToken);
        mapData.put("category", category);
        Call<BaseResponse> call = RestService.getCommonAPI().sendRegToken(mapData);
        RestService.enqueueWithRetry(call, new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Any success status counts as true, and the response body is not read.
                if (response.isSuccessful())
                    callback.execute(true);
                else
                    errorCallback.execute("Something went wrong..Please retry");
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                errorCallback.execute("Something went wrong..Please retry");
            }
        });
    }

    /**
     * Reports one share event as a flat JSON object with newsId, dateAndTime and deviceId.
     */
    public void sendShareDetails(String newsId, String dateAndTime, String deviceId, final Callback<Boolean> callback, final Callback<String> errorCallback) {
        JsonObject body = new JsonObject();
        body.addProperty("newsId", newsId);
        body.addProperty("dateAndTime", dateAndTime);
        body.addProperty("deviceId", deviceId);
        Call<BaseResponse> call = RestService.getMISAPI().sendShareDetails(body);
        RestService.enqueueWithRetry(call, new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // A non-success status calls neither callback; only onFailure reaches
                // errorCallback.
                if (response.isSuccessful())
                    callback.execute(true);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                errorCallback.execute("Something went wrong..Please retry");
            }
        });
    }

    /**
     * Builds a body of the shape {"deviceId": d, "newsDetails": [{"newsId": n, "timeSpent": 0,
     * "dateOfSeen": s}]}, always with exactly one entry in the array.
     */
    public void sendReadCount(String newsId, String deviceId, String dateOfSeen, final Callback<Boolean> callback, final Callback<String> errorCallback) {
        JsonArray newsArray = new JsonArray();
        JsonObject newsObj = new JsonObject();
        newsObj.addProperty("newsId", newsId);
        // timeSpent is always sent as 0, because this method takes no duration argument.
        newsObj.addProperty("timeSpent", 0);
        newsObj.addProperty("dateOfSeen", dateOfSeen);
        newsArray.add(newsObj);
        JsonObject body = new JsonObject();
        body.addProperty("deviceId", deviceId);
        body.add("newsDetails", newsArray);
        Call<BaseResponse> call = RestService.getMISAPI().sendReadCount(body);
        RestService.enqueueWithRetry(call, new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // As in sendShareDetails, a non-success status is silent and only transport
                // failures call errorCallback.
                if (response.isSuccessful())
                    callback.execute(true);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                errorCallback.execute("Something went wrong..Please retry");
            }
        });
    }
}
