/*
 * Passes positions from one location supplier on to every registered listener. setSupplier
 * detaches the old supplier before it attaches the new one. It runs under the hub's lock, the same
 * lock suppliers hold while they notify, so a report never reaches a supplier's old listener after
 * a switch.
 */
package unnamed;

import java.util.Vector;

public final class LocationHub implements PositionListener {
    public LocationSupplier supplier;
    public final Vector listeners = new Vector();

    public final synchronized void setSupplier(LocationSupplier newSupplier) {
        if (supplier != null) {
            supplier.setListener(null);
        }
        supplier = newSupplier;
        if (supplier != null) {
            supplier.setListener(this);
        }
    }

    public final void onPosition(long x, long y, int accuracy) {
        for (int i = 0; i < listeners.size(); ++i) {
            ((PositionListener) listeners.elementAt(i)).onPosition(x, y, accuracy);
        }
    }

    public final void onPositionLost() {
        for (int i = 0; i < listeners.size(); ++i) {
            ((PositionListener) listeners.elementAt(i)).onPositionLost();
        }
    }
}
