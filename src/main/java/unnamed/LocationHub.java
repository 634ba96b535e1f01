package unnamed;

import java.util.Vector;

public final class LocationHub implements ProgressListener {
    public LocationListenerBase supplier;
    public final Vector listeners = new Vector();

    public final synchronized void setSupplier(LocationListenerBase newSupplier) {
        if (supplier != null) {
            supplier.setListener(null);
        }
        supplier = newSupplier;
        if (supplier != null) {
            supplier.setListener(this);
        }
    }

    public final void onProgress(long x, long y, int accuracy) {
        for (int i = 0; i < listeners.size(); ++i) {
            ((ProgressListener) listeners.elementAt(i)).onProgress(x, y, accuracy);
        }
    }

    public final void onComplete() {
        for (int i = 0; i < listeners.size(); ++i) {
            ((ProgressListener) listeners.elementAt(i)).onComplete();
        }
    }
}
