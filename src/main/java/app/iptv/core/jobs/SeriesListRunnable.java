/*
 * Last link of the refresh chain. After the series list it moves on to downloading the guide,
 * unless the job was stopped.
 */
package app.iptv.core.jobs;

import com.synolix.iptvsmartersnew.services.XCEPGJobService;

// Posted when the service's SeriesListTask ends: starts EpgDownloadTask.
public class SeriesListRunnable implements Runnable {
    private final XCEPGJobService service;

    public SeriesListRunnable(XCEPGJobService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // A cancelled service stops here, so no guide file is written.
        if (!service.cancelled) {
            service.new EpgDownloadTask().execute();
        }
    }
}
