/*
 * Builds Retrofit proxies of INewscomAPI for three backends and offers enqueueWithRetry, which
 * runs a call through CallbackWithRetry. Nothing is cached: every factory call builds a new Gson
 * converter, a new OkHttpClient and a new Retrofit instance.
 */
package live.newscom.notification;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestService {
    /**
     * Both timeouts are in milliseconds, so 120000 is two minutes.
     */
    private static final int CONNECTION_TIMEOUT = 120000;
    private static final int READ_TIMEOUT = 120000;

    public static INewscomAPI getCommonAPI() {
        Gson gson = new GsonBuilder().create();


        // Retrofit requires a base URL that ends with a slash. The address method swaps only the
        // scheme and host part, so the path and its trailing slash survive.
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl(address("http://203.0.113.10:8080/news-microservice/api/v1/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getNormalClient())
                .build();

        return retrofit.create(INewscomAPI.class);
    }

    public static INewscomAPI getDownloadAPI() {
        Gson gson = new GsonBuilder().create();


        Retrofit retrofit = new Retrofit.Builder().
                baseUrl(address("http://203.0.113.10:8081/backoffice-microservice/api/v1/downloads/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getNormalClient())
                .build();

        return retrofit.create(INewscomAPI.class);
    }

    public static INewscomAPI getMISAPI() {
        Gson gson = new GsonBuilder().create();


        Retrofit retrofit = new Retrofit.Builder().
                baseUrl(address("https://capture.example/api/v1/capture/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getNormalClient())
                .build();

        return retrofit.create(INewscomAPI.class);
    }

    /**
     * The system property newscom.server (scheme://host:port) replaces the address of a URL, so
     * a run or test can point the app at its own server.
     */
    public static String address(String url) {
        String server = System.getProperty("newscom.server");
        // The pattern matches the scheme plus everything up to the first slash after it. With the
        // property set to a value S, the getMISAPI base becomes S followed by /api/v1/capture/. A
        // URL that does not match comes back unchanged.
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    private static OkHttpClient getNormalClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient();

        // OkHttp runs application interceptors in the order they were added, so the logging
        // interceptor sees requests after CommonRequestInterceptor has changed them, and BODY
        // level logs headers and full bodies. retryOnConnectionFailure is OkHttp's own silent
        // retry and is separate from CallbackWithRetry.
        client = client.newBuilder()
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new CommonRequestInterceptor())
                .addInterceptor(loggingInterceptor)
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true).build();

        return client;
    }

    /**
     * Only transport failures are retried. Any HTTP response, including error codes, goes straight
     * to callback.onResponse, and after a retry the Call handed there is the clone that got
     * through.
     */
    public static <T> void enqueueWithRetry(Call<T> call, final retrofit2.Callback<T> callback) {
        call.enqueue(new CallbackWithRetry<T>(call) {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Routes through the base class. It either re-enqueues a clone or, once retries
                // run out, calls the caller's onFailure with the original call.
                super.onFailure(t, callback);
            }
        });
    }
}
