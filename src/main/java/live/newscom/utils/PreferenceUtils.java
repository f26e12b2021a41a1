/*
 * Exposes one shared PreferenceUtils whose getPreference builds a new encrypted preferences handle
 * on each call. Because every handle uses the same file name and password, all callers read and
 * write the same stored values.
 */
package live.newscom.utils;

import android.content.Context;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;

public class PreferenceUtils {
    private static final PreferenceUtils instance = new PreferenceUtils();

    public static PreferenceUtils getInstance() {
        return instance;
    }

    public EncryptedPreferences getPreference(Context context) {
        return new EncryptedPreferences.Builder(context)
                .withEncryptionPassword("newscom-preferences")
                .withPreferenceName("newscom")
                .build();
    }
}
