/*
 * Robolectric tests that start XCEPGJobService the way JobScheduler would, with its profiles
 * pointing at local HTTP panels served by XtreamPanel. Each test stores encrypted profiles, sets
 * the VOD and series portal preferences, starts the service, and then drives the main looper until
 * the job reports finished. A panel names every item "<tag> <action>", so the names in a table
 * reveal which panel and which action filled it. The checks cover the catalogue tables, the guide
 * file, Config.epgChannels and both preference files.
 */
package com.synolix.iptvsmartersnew.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.util.Base64;

import app.iptv.core.database.DatabaseHandler;
import app.settings.PreferenceSettings;
import app.support.core.provider.AppContainer;

import com.sun.net.httpserver.HttpServer;
import com.synolix.iptvsmartersnew.encryption.Encrypt;
import com.synolix.iptvsmartersnew.util.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import xtream.XtreamPanel;

// Runs XCEPGJobService as JobScheduler does, against stand-in panels on 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
public class XCEPGJobServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<HttpServer> panels = new ArrayList<>();
    /**
     * The fixed path EpgParser reads. It is deleted before each test, so a guide left by an
     * earlier test cannot satisfy the file checks.
     */
    private final File guide = new File("/data/data/" + Config.BUNDLE_ID + "/epg.xml");
    private DatabaseHandler database;

    @Before
    public void setUp() {
        database = new DatabaseHandler(context);
        guide.delete();
        // Static state survives from test to test in the same process, so it is reset here.
        Config.epgChannels = null;
    }

    @After
    public void tearDown() {
        for (HttpServer panel : panels) {
            panel.stop(0);
        }
        database.close();
    }

    @Test
    public void refreshesCatalogueAndGuideFromTheLoginsPanel() throws Exception {
        // The ampersand in "p&ss" means the panel authorises only if the service URL-encodes the
        // password, because the panel splits the query on & before decoding.
        profile("Default (XC)", panel("A"), "p&ss");
        // With both portals set to "no", the VOD and series tables are expected to come from the
        // login's own panel A.
        SharedPreferences preferences = preferences("no");
        XCEPGJobService service = run();
        // Table i must match action i. For example, i = 1 pairs live_channels with
        // get_live_streams and expects the name "A get_live_streams".
        for (int i = 0; i < 6; i++) {
            assertEquals("A " + XtreamPanel.ACTIONS.get(i), names(DatabaseHandler.CATALOGUE_TABLES[i]));
        }
        assertTrue(guide.isFile());
        // The served guide holds two channel elements and one programme; only the channels count.
        assertEquals(List.of("A.1", "A.2"), Config.epgChannels);
        for (String key : new String[]{"tvvodseries_dl_time", "epg_dl_time", "epg_dl_to_db_time"}) {
            assertNotNull(preferences.getString(key, null));
        }
        assertEquals(0, settings().getInt("ORT_PROCESS_STATUS", -1));
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void takesVodAndSeriesFromTheirOwnPortals() throws Exception {
        profile("Default (XC)", panel("A"), "p&ss");
        preferences(panel("B"));
        run();
        // Live channels still come from the login's panel, while indices 2 to 5, the VOD and
        // series tables, follow the portal set to panel B.
        assertEquals("A get_live_streams", names("live_channels"));
        for (int i = 2; i < 6; i++) {
            assertEquals("B " + XtreamPanel.ACTIONS.get(i), names(DatabaseHandler.CATALOGUE_TABLES[i]));
        }
    }

    @Test
    public void usesTheChosenProfile() throws Exception {
        profile("Default (XC)", panel("A"), "p&ss");
        profile("Second", panel("B"), "p&ss");
        // xciptv_profile in the job's preferences picks the profile, and the run is expected to
        // copy it into ORT_PROFILE in app_settings.
        preferences("no").edit().putString("xciptv_profile", "Second").commit();
        run();
        assertEquals("Second", settings().getString("ORT_PROFILE", null));
        assertEquals("B get_live_streams", names("live_channels"));
        assertEquals(List.of("B.1", "B.2"), Config.epgChannels);
    }

    @Test
    public void stopEndsTheChainAndAsksForReschedule() throws Exception {
        profile("Default (XC)", panel("A"), "p&ss");
        preferences("no");
        // Started by hand instead of through run(), because this job is not expected to report
        // finished.
        XCEPGJobService service = Robolectric.setupService(XCEPGJobService.class);
        service.onStartJob(null);
        // Waits until the first task has filled live_channels, then stops the job in the middle of
        // the chain.
        drive(400, () -> names("live_channels") != null);
        assertTrue(service.onStopJob(null));
        // Drives all 20 rounds with no early exit, giving a chain that wrongly carried on time to
        // write the next table.
        drive(20, () -> false);
        assertNull(names("live_categories"));
        assertFalse(guide.exists());
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void theAppSchedulesTheJobDaily() {
        // Passes only if the Application's onCreate has already scheduled the job, as
        // XCIPTVApplication does.
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(Config.EPG_JOB_ID);
        assertEquals(XCEPGJobService.class.getName(), job.getService().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
    }

    // Error paths.

    @Test
    public void wrongPasswordSavesNothingAndReportsTheFailedGuide() throws Exception {
        // For this password the panel answers player_api.php with auth 0 and xmltv.php with 401.
        // So no table is filled and no guide is written, yet the status must still return to 0.
        profile("Default (XC)", panel("A"), "wrong");
        preferences("no");
        run();
        for (String table : DatabaseHandler.CATALOGUE_TABLES) {
            assertNull(names(table));
        }
        assertFalse(guide.exists());
        assertEquals("TV guide download failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, settings().getInt("ORT_PROCESS_STATUS", -1));
    }

    @Test
    public void lowRamDeviceDownloadsTheGuideWithoutParsingIt() throws Exception {
        // On a low-RAM device the guide is still downloaded but not parsed, so epgChannels keeps
        // the null set in setUp.
        shadowOf(context.getSystemService(ActivityManager.class)).setIsLowRamDevice(true);
        profile("Default (XC)", panel("A"), "p&ss");
        preferences("no");
        run();
        assertTrue(guide.isFile());
        assertNull(Config.epgChannels);
    }

    @Test
    public void brokenGuideGivesNoChannels() throws Exception {
        profile("Default (XC)", panel("A"), "p&ss");
        // Replaces the panel's guide with XML cut off mid-element. Even though "A.1" was read
        // before the break, the expected result is the empty list.
        Files.writeString(new File(folder.getRoot(), "A/xmltv.xml").toPath(), "<tv><channel id=\"A.1\"/><chan");
        preferences("no");
        run();
        assertEquals(List.of(), Config.epgChannels);
    }

    @Test
    public void noProfileFinishesAtOnce() throws Exception {
        // A panel is running but no profile row exists, so the job must end before it writes
        // ORT_PROCESS_STATUS.
        panel("A");
        preferences("no");
        run();
        assertNull(names("live_channels"));
        assertFalse(settings().contains("ORT_PROCESS_STATUS"));
    }

    // Starts a stand-in panel whose items are named after the panel and the action that serves them.
    private String panel(String tag) throws Exception {
        // newFolder throws on a name that already exists, so each panel in one test needs its own
        // tag.
        File dir = folder.newFolder(tag);
        for (String action : XtreamPanel.ACTIONS) {
            // Category actions name their items with category_name and the others with name, the
            // same keys Repository reads.
            String nameKey = action.endsWith("categories") ? "category_name" : "name";
            Files.writeString(new File(dir, action + ".json").toPath(),
                    "[{\"category_id\":\"1\",\"" + nameKey + "\":\"" + tag + " " + action + "\"}]");
        }
        Files.writeString(new File(dir, "xmltv.xml").toPath(),
                "<tv><channel id=\"" + tag + ".1\"/><channel id=\"" + tag + ".2\"/><programme channel=\"" + tag + ".1\"/></tv>");
        // Port 0 lets the system choose a free port, which is read back for the URL. Only "user"
        // with "p&ss" is accepted.
        HttpServer panel = XtreamPanel.start(0, "user", "p&ss", dir);
        panels.add(panel);
        return "http://127.0.0.1:" + panel.getAddress().getPort();
    }

    private void profile(String name, String host, String password) throws Exception {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("status", "yes");
        values.put("host", encrypt(host));
        values.put("username", encrypt("user"));
        values.put("password", encrypt(password));
        database.getWritableDatabase().insert("profiles", null, values);
    }

    private SharedPreferences preferences(String portal) {
        SharedPreferences preferences = context.getSharedPreferences(Config.SHARED_PREFS, Context.MODE_PRIVATE);
        preferences.edit().putString("portal_vod", portal).putString("portal_series", portal).commit();
        return preferences;
    }

    private static SharedPreferences settings() {
        return ((PreferenceSettings) AppContainer.get()).preferences;
    }

    /**
     * Mirrors Encrypt.decrypt: AES/ECB/PKCS5Padding with Encrypt.KEY, then Base64 without line
     * breaks, so decrypt gives back the original text.
     */
    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Encrypt.KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private String names(String table) {
        // group_concat returns null for an empty table, which the tests read as "nothing saved".
        // Each panel serves one item per action, so a filled table yields exactly one name.
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT group_concat(name) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private XCEPGJobService run() throws InterruptedException {
        XCEPGJobService service = Robolectric.setupService(XCEPGJobService.class);
        service.onStartJob(null);
        // Runs up to 400 rounds of 50 ms. The real sleeps give the job's thread, which polls once
        // a second, time to see the status drop to 0.
        drive(400, () -> shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).getIsJobFinished());
        return service;
    }

    // Drives the main looper, where the tasks' onPostExecute and the chain's delayed Runnables run.
    private static void drive(int rounds, BooleanSupplier until) throws InterruptedException {
        // idleFor advances the main looper's clock and runs posted and delayed Runnables, while
        // the sleep lets background threads make progress between rounds.
        for (int i = 0; i < rounds && !until.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
