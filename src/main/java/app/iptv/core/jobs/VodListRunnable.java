/*
 * Advances the refresh chain from the VOD list to series categories. It does this only if the job
 * has not been stopped.
 */
package app.iptv.core.jobs;

import com.synolix.iptvsmartersnew.services.XCEPGJobService;

// Posted when the service's VodListTask ends: starts SeriesCategoriesTask.
public class VodListRunnable implements Runnable {
    private final XCEPGJobService service;

    public VodListRunnable(XCEPGJobService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // A cancelled service stops here, so the series tables and the guide are left untouched.
        if (!service.cancelled) {
            service.new SeriesCategoriesTask().execute();
        }
    }
}
