/*
 * Writes downloaded catalogue lists into the six catalogue tables and clears the cached parsed
 * guide. Each save replaces a whole table through replace, passing the JSON key that holds an
 * item's display name: category lists use category_name, while stream and series lists use name.
 */
package app.iptv.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.iptv.core.epg.EpgParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class Repository {
    private final DatabaseHandler databaseHandler;

    public Repository(Context context) {
        databaseHandler = new DatabaseHandler(context);
    }

    public void saveLiveCategories(JSONArray items) {
        replace("live_categories", "category_name", items);
    }

    public void saveLiveChannels(JSONArray items) {
        replace("live_channels", "name", items);
    }

    public void saveVodCategories(JSONArray items) {
        replace("vod_categories", "category_name", items);
    }

    public void saveVodStreams(JSONArray items) {
        replace("vod_streams", "name", items);
    }

    public void saveSeriesCategories(JSONArray items) {
        replace("series_categories", "category_name", items);
    }

    public void saveSeries(JSONArray items) {
        replace("series", "name", items);
    }

    // Drops the parsed guide, so that the next EpgParser.getInstance() reads the new file.
    public void clearEpgCache() {
        EpgParser.clear();
    }

    /**
     * The delete and the inserts share one transaction, so an exception midway leaves the previous
     * rows in place. endTransaction in finally commits only if setTransactionSuccessful was
     * reached.
     */
    private void replace(String table, String nameKey, JSONArray items) {
        SQLiteDatabase db = databaseHandler.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // Array entries that are not JSON objects, such as nulls or numbers, are skipped.
                if (item == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("category_id", item.optString("category_id"));
                // optString turns a missing key into an empty string. For example,
                // {"category_id":"1","category_name":"News"} with nameKey category_name stores the
                // id 1, the name News and the whole object as json.
                values.put("name", item.optString(nameKey));
                values.put("json", item.toString());
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
