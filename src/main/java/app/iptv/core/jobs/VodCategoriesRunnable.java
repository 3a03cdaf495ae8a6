/*
 * Advances the refresh chain from VOD categories to the VOD list. It does this only while the
 * service has not been cancelled.
 */
package app.iptv.core.jobs;

import com.synolix.iptvsmartersnew.services.XCEPGJobService;

// Posted when the service's VodCategoriesTask ends: starts VodListTask.
public class VodCategoriesRunnable implements Runnable {
    private final XCEPGJobService service;

    public VodCategoriesRunnable(XCEPGJobService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // A cancelled service stops here, so the VOD streams and the later tables keep their old
        // rows.
        if (!service.cancelled) {
            service.new VodListTask().execute();
        }
    }
}
