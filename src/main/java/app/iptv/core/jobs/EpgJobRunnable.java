/*
 * Blocks in a sleep loop while it waits, so it cannot run on the main thread, where the tasks it
 * waits for are posted. It reads the chosen profile's login, marks a refresh as in progress, hands
 * the first task to the main looper, and then reports the job finished once the chain ends.
 */
package app.iptv.core.jobs;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.settings.PreferenceSettings;
import app.support.core.provider.AppContainer;

import com.synolix.iptvsmartersnew.services.XCEPGJobService;
import com.synolix.iptvsmartersnew.util.Config;

// Runs one refresh: starts the task chain on the main thread and waits until its last task sets ORT_PROCESS_STATUS to 0.
public class EpgJobRunnable implements Runnable {
    private final XCEPGJobService service;
    private final JobParameters params;

    public EpgJobRunnable(XCEPGJobService service, JobParameters params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public void run() {
        service.sharedPreferences = service.getSharedPreferences(Config.SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences settings = ((PreferenceSettings) AppContainer.get()).preferences;
        // When ORT_PROFILE is unset the profile name defaults to "Default (XC)", and the login
        // comes back still encrypted.
        service.loginInfo = service.epgDatabase.loadLoginInfo(settings.getString("ORT_PROFILE", "Default (XC)"));
        // Without a matching profile the job ends without a reschedule, and ORT_PROCESS_STATUS is
        // never written.
        if (service.loginInfo == null) {
            service.running = false;
            service.jobFinished(params, false);
            return;
        }
        // Set before the first task is posted, so the wait loop below cannot see 0 and exit before
        // the chain has started.
        settings.edit().putInt("ORT_PROCESS_STATUS", 1).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.new LiveChannelsTask().execute();
            }
        });
        // Leaves once the status returns to 0 or the service is cancelled. After a cancel, or when
        // the thread is interrupted, jobFinished is not called here.
        while (settings.getInt("ORT_PROCESS_STATUS", 0) != 0 && !service.cancelled) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (!service.cancelled) {
            service.running = false;
            service.jobFinished(params, false);
        }
    }
}
