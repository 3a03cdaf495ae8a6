/*
 * Defines the SQLite schema of xciptv.db and reads saved profiles from it. onCreate builds one
 * profiles table keyed by name, plus one table for each entry of CATALOGUE_TABLES, and every
 * catalogue table has the same three columns. Repository fills the catalogue tables, and the
 * refresh job reads a profile's login through loadLoginInfo.
 */
package app.iptv.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.iptv.core.model.LoginInfo;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Order matters: the test pairs entry i with the panel's i-th action, so entry 1,
     * live_channels, holds get_live_streams.
     */
    public static final String[] CATALOGUE_TABLES = {"live_categories", "live_channels", "vod_categories", "vod_streams", "series_categories", "series"};

    // Opens nothing yet: the service builds it before Android has attached its context.
    public DatabaseHandler(Context context) {
        // Schema version 1, and onUpgrade does nothing, so raising this number leaves existing
        // tables as they are.
        super(context, "xciptv.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE profiles (name TEXT PRIMARY KEY, status TEXT, host TEXT, username TEXT, password TEXT)");
        for (String table : CATALOGUE_TABLES) {
            db.execSQL("CREATE TABLE " + table + " (category_id TEXT, name TEXT, json TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getProfileStatus(String name) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT status FROM profiles WHERE name = ?", new String[]{name})) {
            // An unknown profile name yields the string "no" rather than null.
            return cursor.moveToFirst() ? cursor.getString(0) : "no";
        }
    }

    public LoginInfo loadLoginInfo(String name) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT host, username, password FROM profiles WHERE name = ?", new String[]{name})) {
            // No row for the name gives null, which EpgJobRunnable treats as "no profile" and
            // finishes the job at once.
            if (!cursor.moveToFirst()) {
                return null;
            }
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.host = cursor.getString(0);
            loginInfo.username = cursor.getString(1);
            loginInfo.password = cursor.getString(2);
            return loginInfo;
        }
    }
}
