/*
 * First link of the refresh chain. It moves from the live channels step to live categories,
 * provided the job has not been stopped.
 */
package app.iptv.core.jobs;

import com.synolix.iptvsmartersnew.services.XCEPGJobService;

// Posted when the service's LiveChannelsTask ends: starts LiveCategoriesTask.
public class LiveChannelsRunnable implements Runnable {
    private final XCEPGJobService service;

    public LiveChannelsRunnable(XCEPGJobService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Checking cancelled here ends the chain after the running task, and the test expects
        // live_categories to stay empty after a stop.
        if (!service.cancelled) {
            service.new LiveCategoriesTask().execute();
        }
    }
}
