/*
 * At process start, sets up AppContainer and schedules XCEPGJobService to run once a day whenever
 * any network is available.
 */
package com.synolix.iptvsmartersnew;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import app.support.core.provider.AppContainer;

import com.synolix.iptvsmartersnew.services.XCEPGJobService;
import com.synolix.iptvsmartersnew.util.Config;

public class XCIPTVApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before anything that reads AppContainer, such as the job's runnable and
        // Methods.
        AppContainer.init(this);
        // JobScheduler replaces a pending job that has the same EPG_JOB_ID, so scheduling on every
        // start does not add duplicate jobs.
        JobInfo jobInfo = new JobInfo.Builder(Config.EPG_JOB_ID, new ComponentName(this, XCEPGJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(AlarmManager.INTERVAL_DAY)
                .build();
        ((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(jobInfo);
    }
}
