/*
 * Implements AppSettings over the app_settings SharedPreferences file, and also exposes that file
 * directly, which EpgJobRunnable needs for ints and edits.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceSettings implements AppSettings {
    public SharedPreferences preferences;

    public PreferenceSettings(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
