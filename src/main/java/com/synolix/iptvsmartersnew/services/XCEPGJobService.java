/*
 * Refreshes an IPTV account's cached catalogue and TV guide in the background under the Android
 * job scheduler. onStartJob hands the work to an EpgJobRunnable on a new thread. Each nested
 * AsyncTask builds a player_api.php or xmltv.php request from the decrypted login host, user name
 * and password, and fetches the result off the main thread. Back on the main thread it writes that
 * result to the Repository or to a file. The login, the fetched arrays, the preferences and the
 * status flags live in public fields that the tasks share with the runnables built from this
 * service. Each catalogue task ends by posting its matching runnable one second later;
 * EpgDownloadTask instead ends by recording download times in the preferences.
 */
package com.synolix.iptvsmartersnew.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import app.iptv.core.database.DatabaseHandler;
import app.iptv.core.database.Repository;
import app.iptv.core.epg.EpgParser;
import app.iptv.core.jobs.EpgJobRunnable;
import app.iptv.core.jobs.LiveCategoriesRunnable;
import app.iptv.core.jobs.LiveChannelsRunnable;
import app.iptv.core.jobs.SeriesCategoriesRunnable;
import app.iptv.core.jobs.SeriesListRunnable;
import app.iptv.core.jobs.VodCategoriesRunnable;
import app.iptv.core.jobs.VodListRunnable;
import app.iptv.core.model.LoginInfo;
import app.iptv.core.network.JsonFetcher;
import app.settings.PreferenceSettings;
import app.support.core.provider.AppContainer;

import com.synolix.iptvsmartersnew.encryption.Encrypt;
import com.synolix.iptvsmartersnew.util.Config;
import com.synolix.iptvsmartersnew.util.Methods;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class XCEPGJobService extends JobService {
    public Context context = this;
    /**
     * Both helpers are built when the service instance is constructed, with the service as their
     * context. epgDatabase supplies profile status and login details, and repository stores
     * whatever the tasks fetch.
     */
    public DatabaseHandler epgDatabase = new DatabaseHandler(this);
    public Repository repository = new Repository(this);
    /**
     * Not assigned anywhere in this class, so it must be set before any task runs. Most tasks read
     * it for portal overrides or to store timestamps.
     */
    public SharedPreferences sharedPreferences;
    /**
     * Holds the host, user name and password in encrypted form; every doInBackground decrypts them
     * on use. They are dereferenced with no null check, so a login must already be loaded, for
     * example by LiveChannelsTask.onPreExecute for a profile marked "yes".
     */
    public LoginInfo loginInfo;
    /**
     * Each array is replaced by a fresh empty one at the start of its task's doInBackground and is
     * filled only by a successful parse. Its length therefore tells onPostExecute whether anything
     * arrived.
     */
    public JSONArray liveCategories;
    public JSONArray liveStreams;
    public JSONArray vodCategories;
    public JSONArray vodStreams;
    public JSONArray seriesCategories;
    public JSONArray seriesList;
    /**
     * Holds the last timestamp written to the preferences, formatted month/day/year with a 24-hour
     * time in the default locale and time zone.
     */
    public String lastUpdateTime;
    /**
     * These flags are public, so the runnables and other code holding this service can read or
     * change them. cancelled is raised by onStopJob; downloadFailed is raised by EpgDownloadTask
     * on any I/O error.
     */
    public boolean running = false;
    public boolean cancelled = false;
    public boolean downloadFailed = false;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job started");
        running = true;
        EpgJobRunnable epgJobRunnable = new EpgJobRunnable(this, params);
        Thread thread = new Thread(epgJobRunnable);
        thread.start();
        return running;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job cancelled before completion");
        cancelled = true;
        boolean needsReschedule = running;
        jobFinished(jobParameters, needsReschedule);
        return needsReschedule;
    }

    /**
     * Fetches the live TV category list, saves it if non-empty, then posts LiveCategoriesRunnable.
     */
    public class LiveCategoriesTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job TvGetCategoriesList Started");
        }

        @Override
        public String doInBackground(Void... params) {
            // Reset first so a failed fetch cannot resave the previous run's categories.
            liveCategories = new JSONArray();
            String username = Encrypt.decrypt(loginInfo.username);
            String password = Encrypt.decrypt(loginInfo.password);
            // Encoding keeps characters such as & or = in credentials from breaking the query
            // string. UTF-8 is a charset every Java platform must support, so the empty catch is
            // not reached in practice.
            try {
                username = URLEncoder.encode(username, "UTF-8");
                password = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            StringBuilder urlBuilder = new StringBuilder();
            // The URL takes the form
            // host/player_api.php?username=U&password=P&action=get_live_categories.
            urlBuilder.append(Encrypt.decrypt(loginInfo.host)).append("/player_api.php?username=").append(username).append("&password=").append(password);
            urlBuilder.append("&action=get_live_categories");
            String urlstring = urlBuilder.toString();
            // Network errors and invalid JSON are both only logged, which leaves liveCategories as
            // the empty array set above.
            try {
                String jsonString = new JsonFetcher().fetch(urlstring);
                liveCategories = new JSONArray(jsonString);
            } catch (JSONException e2) {
                Log.d("XCIPTV_TAG", "XCEPGJobService Unable to get Live Cat");
            } catch (Exception e3) {
                Log.d("XCIPTV_TAG", "XCEPGJobService Unable to get Live Cat");
            }
            return "result";
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Nothing is saved for an empty or failed response, so this call never overwrites the
            // repository with an empty list.
            if (liveCategories.length() > 0) {
                repository.saveLiveCategories(liveCategories);
            }
            // A Handler made without arguments uses the current thread's looper. onPostExecute
            // runs on the main thread, so the runnable runs there 1000 ms later.
            Handler handler = new Handler();
            Runnable runnable = new LiveCategoriesRunnable(XCEPGJobService.this);
            handler.postDelayed(runnable, 1000);
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job TvGetCategoriesList Completed");
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job TvGetCategoriesList Canceled");
        }
    }

    /**
     * Besides fetching live channels, its onPreExecute picks the active profile and loads
     * loginInfo before the background step needs it.
     */
    public class LiveChannelsTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG", "XCEPGJobService =-=-=-=-=-=Scuedule Job Started=-=-=-=-=-=");
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job TvGetChannelsList Started");
            // Copies the stored profile name into the app-wide ORT_PROFILE setting. If the key is
            // absent, loginInfo is left as it was.
            if (sharedPreferences.contains("xciptv_profile")) {
                ((PreferenceSettings) AppContainer.get()).preferences.edit().putString("ORT_PROFILE", sharedPreferences.getString("xciptv_profile", null)).apply();
                // For example, with xciptv_profile "Home", ORT_PROFILE becomes "Home", and
                // loginInfo is loaded for "Home" only if that profile's status is exactly "yes".
                // Any other status keeps the earlier login.
                if (epgDatabase.getProfileStatus(AppContainer.get().getString("ORT_PROFILE", "Default (XC)")).equals("yes")) {
                    loginInfo = epgDatabase.loadLoginInfo(AppContainer.get().getString("ORT_PROFILE", "Default (XC)"));
                }
            }
        }

        @Override
        public String doInBackground(Void... params) {
            // Reset so an empty array after the fetch means nothing usable arrived.
            liveStreams = new JSONArray();
            String username = Encrypt.decrypt(loginInfo.username);
            String password = Encrypt.decrypt(loginInfo.password);
            try {
                username = URLEncoder.encode(username, "UTF-8");
                password = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(Encrypt.decrypt(loginInfo.host)).append("/player_api.php?username=").append(username).append("&password=").append(password);
            urlBuilder.append("&action=get_live_streams");
            String urlstring = urlBuilder.toString();
            // The query string carries the credentials, so only the part before it is logged.
            Log.d("XCIPTV_TAG", "XCEPGJobService " + urlstring.substring(0, urlstring.indexOf('?')));
            try {
                String jsonString = new JsonFetcher().fetch(urlstring);
                liveStreams = new JSONArray(jsonString);
            } catch (JSONException e2) {
                Log.d("XCIPTV_TAG", "XCEPGJobService Unable to get Live TV");
            } catch (Exception e3) {
                Log.d("XCIPTV_TAG", "XCEPGJobService Unable to get Live TV");
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Saves only a non-empty channel array, then chains LiveChannelsRunnable on the main
            // thread after one second.
            if (liveStreams.length() > 0) {
                repository.saveLiveChannels(liveStreams);
            }
            Handler handler = new Handler();
            Runnable runnable = new LiveChannelsRunnable(XCEPGJobService.this);
            handler.postDelayed(runnable, 1000);
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job TvGetChannelsList Completed");
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job TvGetChannelsList Canceled");
        }
    }

    /**
     * Fetches VOD categories, which may come from a separate VOD portal rather than the login
     * host.
     */
    public class VodCategoriesTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job VODGetCategoriesList Started");
        }

        @Override
        public String doInBackground(Void... params) {
            vodCategories = new JSONArray();
            // The portal_vod preference decides the base URL. The value "no" selects the decrypted
            // login host, and any other value is used as the host itself. The key must be stored,
            // since a missing one yields null and host.equals is called on it.
            String host = sharedPreferences.getString("portal_vod", null);
            if (!host.equals("no")) {
                host = sharedPreferences.getString("portal_vod", null);
            } else {
                host = Encrypt.decrypt(loginInfo.host);
            }
            String username = Encrypt.decrypt(loginInfo.username);
            String password = Encrypt.decrypt(loginInfo.password);
            try {
                username = URLEncoder.encode(username, "UTF-8");
                password = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            // The query shape matches the live requests, with action get_vod_categories.
            StringBuilder urlBuilder = new StringBuilder().append(host).append("/player_api.php?username=").append(username).append("&password=").append(password);
            urlBuilder.append("&action=get_vod_categories");
            String urlstring = urlBuilder.toString();
            try {
                String jsonString = new JsonFetcher().fetch(urlstring);
                vodCategories = new JSONArray(jsonString);
            } catch (JSONException e2) {
                Log.d("XCIPTV_TAG", "XCEPGJobService Unable to get VODs Cat");
            } catch (Exception e3) {
                Log.d("XCIPTV_TAG", "XCEPGJobService Unable to get VODs Cat");
            }
            return "result";
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job VODGetCategoriesList Completed");
            // Saves only a non-empty result. VodCategoriesRunnable is posted either way, one
            // second later.
            if (vodCategories.length() > 0) {
                repository.saveVodCategories(vodCategories);
            }
            Handler handler = new Handler();
            Runnable runnable = new VodCategoriesRunnable(XCEPGJobService.this);
            handler.postDelayed(runnable, 1000);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job VODGetCategoriesList Canceled");
        }
    }

    /**
     * Fetches the full VOD stream list using the same portal_vod host rule as VodCategoriesTask.
     */
    public class VodListTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job VodGetList Started");
        }

        @Override
        public String doInBackground(Void... params) {
            vodStreams = new JSONArray();
            // As in VodCategoriesTask, "no" means the login host and any other stored value is the
            // host.
            String host = sharedPreferences.getString("portal_vod", null);
            if (!host.equals("no")) {
                host = sharedPreferences.getString("portal_vod", null);
            } else {
                host = Encrypt.decrypt(loginInfo.host);
            }
            String username = Encrypt.decrypt(loginInfo.username);
            String password = Encrypt.decrypt(loginInfo.password);
            try {
                username = URLEncoder.encode(username, "UTF-8");
                password = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            StringBuilder urlBuilder = new StringBuilder().append(host).append("/player_api.php?username=").append(username).append("&password=").append(password);
            urlBuilder.append("&action=get_vod_streams");
            String urlstring = urlBuilder.toString();
            // The query string carries the credentials, so only the part before it is logged.
            Log.d("XCIPTV_TAG", "XCEPGJobService " + urlstring.substring(0, urlstring.indexOf('?')));
            try {
                String jsonString = new JsonFetcher().fetch(urlstring);
                vodStreams = new JSONArray(jsonString);
            } catch (JSONException e2) {
                Log.d("XCIPTV_TAG", "XCEPGJobService Unable to get VODs");
            } catch (Exception e3) {
                Log.d("XCIPTV_TAG", "XCEPGJobService Unable to get VODs");
            }
            return "result";
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job VodGetList Completed");
            // A failed fetch leaves vodStreams empty, so nothing is saved before VodListRunnable
            // is posted.
            if (vodStreams.length() > 0) {
                repository.saveVodStreams(vodStreams);
            }
            Handler handler = new Handler();
            Runnable runnable = new VodListRunnable(XCEPGJobService.this);
            handler.postDelayed(runnable, 1000);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job VodGetList Canceled");
        }
    }

    /**
     * Fetches series categories from the host chosen by the portal_series preference. It is also
     * the catalogue task that stamps the catalogue refresh time.
     */
    public class SeriesCategoriesTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job SeriesGetCategoriesList Started");
        }

        @Override
        public String doInBackground(Void... params) {
            seriesCategories = new JSONArray();
            // The portal_series preference works like portal_vod: "no" selects the decrypted login
            // host, and any other value is used directly. The key must be present.
            String host = sharedPreferences.getString("portal_series", null);
            if (!host.equals("no")) {
                host = sharedPreferences.getString("portal_series", null);
            } else {
                host = Encrypt.decrypt(loginInfo.host);
            }
            String username = Encrypt.decrypt(loginInfo.username);
            String password = Encrypt.decrypt(loginInfo.password);
            try {
                username = URLEncoder.encode(username, "UTF-8");
                password = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            StringBuilder urlBuilder = new StringBuilder().append(host).append("/player_api.php?username=").append(username).append("&password=").append(password);
            urlBuilder.append("&action=get_series_categories");
            String urlstring = urlBuilder.toString();
            // The query string carries the credentials, so only the part before it is logged.
            Log.d("XCIPTV_TAG", "XCEPGJobService " + urlstring.substring(0, urlstring.indexOf('?')));
            try {
                String jsonString = new JsonFetcher().fetch(urlstring);
                seriesCategories = new JSONArray(jsonString);
            } catch (JSONException e2) {
                Log.d("XCIPTV_TAG", "XCEPGJobService Unable to get Series Cat");
            } catch (Exception e3) {
                Log.d("XCIPTV_TAG", "XCEPGJobService Unable to get Series Cat ");
            }
            return "result";
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job SeriesGetCategoriesList Completed");
            // tvvodseries_dl_time is written whether or not the fetch succeeded, so it records
            // when the attempt finished.
            SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            lastUpdateTime = dateformat.format(new Date());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("tvvodseries_dl_time", lastUpdateTime);
            editor.apply();
            editor.commit();
            // Saved only when non-empty; SeriesCategoriesRunnable follows after one second.
            if (seriesCategories.length() > 0) {
                repository.saveSeriesCategories(seriesCategories);
            }
            Handler handler = new Handler();
            Runnable runnable = new SeriesCategoriesRunnable(XCEPGJobService.this);
            handler.postDelayed(runnable, 1000);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job SeriesGetCategoriesList Canceled");
        }
    }

    /**
     * Fetches the full series list with action get_series, using the same portal_series host rule.
     */
    public class SeriesListTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job SeriesGetList Started");
        }

        @Override
        public String doInBackground(Void... params) {
            seriesList = new JSONArray();
            // "no" selects the login host; any other stored value is the host.
            String host = sharedPreferences.getString("portal_series", null);
            if (!host.equals("no")) {
                host = sharedPreferences.getString("portal_series", null);
            } else {
                host = Encrypt.decrypt(loginInfo.host);
            }
            String username = Encrypt.decrypt(loginInfo.username);
            String password = Encrypt.decrypt(loginInfo.password);
            try {
                username = URLEncoder.encode(username, "UTF-8");
                password = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            StringBuilder urlBuilder = new StringBuilder().append(host).append("/player_api.php?username=").append(username).append("&password=").append(password);
            urlBuilder.append("&action=get_series");
            String urlstring = urlBuilder.toString();
            try {
                String jsonString = new JsonFetcher().fetch(urlstring);
                seriesList = new JSONArray(jsonString);
            } catch (JSONException e2) {
                Log.d("XCIPTV_TAG", "XCEPGJobService Unable to get Series");
            } catch (Exception e3) {
                Log.d("XCIPTV_TAG", "XCEPGJobService Unable to get Series");
            }
            return "result";
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job SeriesGetList Completed");
            // An empty array after a failed fetch skips the save, but SeriesListRunnable is still
            // posted.
            if (seriesList.length() > 0) {
                repository.saveSeries(seriesList);
            }
            Handler handler = new Handler();
            Runnable runnable = new SeriesListRunnable(XCEPGJobService.this);
            handler.postDelayed(runnable, 1000);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job SeriesGetList Canceled");
        }
    }

    /**
     * Downloads the XMLTV guide to a file in the app's data folder and records the result in the
     * preferences.
     */
    public class EpgDownloadTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the download starts, so the EPG cache is cleared
            // whether or not the download later succeeds.
            repository.clearEpgCache();
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job DownloadEPGXML Started");
        }

        @Override
        public String doInBackground(Void... params) {
            String username = Encrypt.decrypt(loginInfo.username);
            String password = Encrypt.decrypt(loginInfo.password);
            try {
                username = URLEncoder.encode(username, "UTF-8");
                password = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            // The guide URL has no action parameter: it is host/xmltv.php?username=U&password=P.
            String urlstring = Encrypt.decrypt(loginInfo.host) + "/xmltv.php?username=" + username + "&password=" + password;
            // The query string carries the credentials, so only the part before it is logged.
            Log.d("XCIPTV_TAG", "XCEPGJobService " + urlstring.substring(0, urlstring.indexOf('?')));
            try {
                URL url = new URL(urlstring);
                // This connection carries the User-Agent and the timeouts: 40 s to connect and 35
                // s between reads.
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", Config.USER_AGENT);
                connection.setReadTimeout(35000);
                connection.setConnectTimeout(40000);
                connection.connect();
                // getContentLength returns -1 when the server sends no length header.
                int fileLength = connection.getContentLength();
                // The bytes are read through a separate stream opened by url.openStream(), while
                // fileLength comes from the connection above.
                InputStream ins = url.openStream();
                // mkdir creates only the last folder level, and only when it does not already
                // exist.
                File xciptvFolder = new File("/data/data/" + Config.BUNDLE_ID);
                if (!xciptvFolder.exists()) {
                    xciptvFolder.mkdir();
                }
                // The guide is written beside epg.xml and takes its place only once whole, so a failed download keeps the old one.
                File partFile = new File(xciptvFolder, "epg.xml.part");
                // try-with-resources closes both the network stream and the file stream, even when
                // a read or write throws.
                try (ins; FileOutputStream fos = new FileOutputStream(partFile)) {
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    int progress = 0;
                    while (true) {
                        int bytecount = ins.read(buffer);
                        if (bytecount == -1) {
                            break;
                        }
                        total += bytecount;
                        // The cast applies to total before the multiply. With fileLength 2,000,000
                        // and total 200,000, this gives 200000*100/2000000 = 10, and progress
                        // becomes 10 because 10 is a multiple of 10 that differs from the previous
                        // value.
                        int percentProgress = (int) total * 100 / fileLength;
                        if (percentProgress % 10 == 0 && progress != percentProgress) {
                            progress = percentProgress;
                        }
                        fos.write(buffer, 0, bytecount);
                    }
                }
                // Runs only after the copy loop finishes without an exception, so the finished
                // guide replaces epg.xml in one step.
                partFile.renameTo(new File(xciptvFolder, "epg.xml"));
                // When supported, Config.epgChannels is assigned the very list held by the
                // EpgParser singleton.
                if (Methods.isDownloadSupported()) {
                    Config.epgChannels = new ArrayList<>();
                    Config.epgChannels = EpgParser.getInstance().channels;
                }
            } catch (MalformedURLException ex) {
                downloadFailed = true;
            } catch (FileNotFoundException ex2) {
                downloadFailed = true;
            } catch (IOException ex3) {
                downloadFailed = true;
            }
            return "result";
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // A failed download triggers the failure notice, but the completion bookkeeping below
            // still runs.
            if (downloadFailed) {
                Methods.notifyDownloadFailure();
            }
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job DownloadEPGXML Completed");
            // tvvodseries_dl_time is always updated. epg_dl_time and epg_dl_to_db_time get the
            // same timestamp only when downloadFailed is still false.
            SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            lastUpdateTime = dateformat.format(new Date());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("tvvodseries_dl_time", lastUpdateTime);
            if (!downloadFailed) {
                editor.putString("epg_dl_time", lastUpdateTime);
                editor.putString("epg_dl_to_db_time", lastUpdateTime);
            }
            // The edits are applied and then committed. After that, the app-wide
            // ORT_PROCESS_STATUS is set back to 0.
            editor.apply();
            editor.commit();
            ((PreferenceSettings) AppContainer.get()).preferences.edit().putInt("ORT_PROCESS_STATUS", 0).apply();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG", "XCEPGJobService Schedule Job DownloadEPGXML Canceled");
        }
    }
}
