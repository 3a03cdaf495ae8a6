/*
 * Device check and user notice for the guide download. Both read AppContainer.getContext, so they
 * need AppContainer.init to have run.
 */
package com.synolix.iptvsmartersnew.util;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import app.support.core.provider.AppContainer;

public class Methods {
    // A low-RAM device can't hold a parsed guide.
    public static boolean isDownloadSupported() {
        ActivityManager activityManager = (ActivityManager) AppContainer.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return !activityManager.isLowRamDevice();
    }

    public static void notifyDownloadFailure() {
        // The test matches this exact text, so changing it breaks
        // wrongPasswordSavesNothingAndReportsTheFailedGuide.
        Toast.makeText(AppContainer.getContext(), "TV guide download failed", Toast.LENGTH_LONG).show();
    }
}
