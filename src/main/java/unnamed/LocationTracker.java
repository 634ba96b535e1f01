package unnamed;

import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

final class LocationTracker extends LocationListenerBase {

    private LocationProvider provider;

    public LocationTracker() throws LocationException {
        provider = LocationProvider.getInstance(null);
        provider.setLocationListener(new TileLocationListener(this), 1, 1, 1);
    }

    public final void stop() {
    }

}
