/*
 * Wraps a Retrofit callback so that a transport failure re-sends a fresh clone of the same request
 * a limited number of times, and passes the failure on only after that.
 */
package live.newscom.notification;

import android.util.Log;

import androidx.annotation.NonNull;

import retrofit2.Call;

public abstract class CallbackWithRetry<T> implements retrofit2.Callback<T> {
    @NonNull
    private final Call<T> call;
    private static final int TOTAL_RETRIES = 2;
    private int retryCount = 0;

    public CallbackWithRetry(@NonNull Call<T> call) {
        this.call = call;
    }

    public void onFailure(Throwable t, retrofit2.Callback<T> fin) {
        // With TOTAL_RETRIES at 2, the count goes 0 to 1 and then 1 to 2 on the first two
        // failures, and each one re-enqueues with this same object. The third failure sees 2,
        // which is not below 2, and reaches fin, so there are at most three attempts.
        if (retryCount++ < TOTAL_RETRIES) retry();
        else fin.onFailure(call, t);
    }

    private void retry() {
        Log.d("Retrofit", "Retry -" + retryCount);
        call.clone().enqueue(this);
    }
}
