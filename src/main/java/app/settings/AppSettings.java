/*
 * Read-only string lookup that AppContainer hands out.
 */
package app.settings;

public interface AppSettings {
    String getString(String key, String defValue);
}
