/*
 * Advances the refresh chain from live categories to VOD categories. Every link follows the same
 * pattern: run the next task only while the service is not cancelled.
 */
package app.iptv.core.jobs;

import com.synolix.iptvsmartersnew.services.XCEPGJobService;

// Posted when the service's LiveCategoriesTask ends: starts VodCategoriesTask.
public class LiveCategoriesRunnable implements Runnable {
    private final XCEPGJobService service;

    public LiveCategoriesRunnable(XCEPGJobService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // A cancelled service stops here, so no later table is refreshed.
        if (!service.cancelled) {
            service.new VodCategoriesTask().execute();
        }
    }
}
