/*
 * Advances the refresh chain from series categories to the series list. It does this only if the
 * service has not been cancelled in the meantime.
 */
package app.iptv.core.jobs;

import com.synolix.iptvsmartersnew.services.XCEPGJobService;

// Posted when the service's SeriesCategoriesTask ends: starts SeriesListTask.
public class SeriesCategoriesRunnable implements Runnable {
    private final XCEPGJobService service;

    public SeriesCategoriesRunnable(XCEPGJobService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // A cancelled service stops here, so the series list and the guide are not fetched.
        if (!service.cancelled) {
            service.new SeriesListTask().execute();
        }
    }
}
