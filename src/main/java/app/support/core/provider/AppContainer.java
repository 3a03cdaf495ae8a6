/*
 * Static holder filled by the Application at start-up. init must run before get or getContext,
 * because both return null until then.
 */
package app.support.core.provider;

import android.content.Context;

import app.settings.AppSettings;
import app.settings.PreferenceSettings;

public class AppContainer {
    private static Context appContext;
    private static AppSettings settings;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's context, so no shorter-lived
        // component is held.
        appContext = context.getApplicationContext();
        settings = new PreferenceSettings(appContext);
    }

    public static AppSettings get() {
        return settings;
    }

    public static Context getContext() {
        return appContext;
    }
}
