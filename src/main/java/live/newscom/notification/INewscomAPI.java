/*
 * Declares the Retrofit HTTP endpoints the app calls. Each method returns an unstarted Call whose
 * relative path is resolved against the base URL of whichever RestService factory built the proxy.
 * Three methods share the news path and differ only in their query parameters and in the Gson
 * response type.
 */
package live.newscom.notification;

import com.google.gson.JsonObject;

import java.util.Map;

import live.newscom.models.response.BaseResponse;
import live.newscom.models.response.Config;
import live.newscom.models.response.FlashNewsResponse;
import live.newscom.models.response.NewsResponse;
import live.newscom.models.response.PremiumNewsResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface INewscomAPI {

    /**
     * Int query parameters are always sent. A null String query value is left out of the URL by
     * Retrofit.
     */
    @GET("news")
    Call<NewsResponse> getNews(@Query("lang") String lang, @Query("group") String group,
                               @Query("publishedIndex") int publishedIndex,
                               @Query("categoryFilter") String category, @Query("type") String type, @Query("limit") int limit);

    @GET("news")
    Call<FlashNewsResponse> getFlashNews(@Query("lang") String lang,
                                         @Query("type") String type, @Query("limit") int limit);

    @GET("news")
    Call<PremiumNewsResponse> getPremiumNews(@Query("lang") String lang,
                                             @Query("type") String type, @Query("limit") int limit);

    @GET("get-configuartions")
    Call<Config> getConfig(@Query("platform") String platform);

    /**
     * Retrofit URL-encodes path values by default, so a slash inside imageURL is sent as %2F
     * rather than acting as a path separator.
     */
    @GET("{imageURL}")
    Call<ResponseBody> downloadImage(@Path("imageURL") String imageURL);

    @POST("news/log")
    Call<BaseResponse> sendReadCount(@Body JsonObject log);

    @POST("push")
    Call<BaseResponse> sendRegToken(@Body Map<String, Object> args);

    @POST("referals")
    Call<BaseResponse> sendShareDetails(@Body JsonObject body);
}
