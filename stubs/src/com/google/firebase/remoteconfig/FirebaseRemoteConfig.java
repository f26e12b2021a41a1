/*
 * Stand-in for Firebase Remote Config, which no registry here serves. It holds only the values
 * that a run or test publishes through publish(), as the console would; while it holds none,
 * fetchAndActivate() fails as it does offline.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private static final Map<String, String> published = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Stand-in only: replaces the values on the "server". */
    public static void publish(Map<String, String> values) {
        published.clear();
        published.putAll(values);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        if (published.isEmpty())
            return Tasks.forException(new IOException("The remote config could not be fetched"));
        active.clear();
        active.putAll(published);
        // Always true here, even when these values were already active; the real method then gives
        // false.
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
