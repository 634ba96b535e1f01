/*
 * Base class for position sources: subclasses call notifyLocation, which passes a report to the
 * attached listener, or drops it when no listener is attached.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

public abstract class LocationSupplier {
    private PositionListener listener;

    void setListener(PositionListener newListener) {
        this.listener = newListener;
    }

    protected void notifyLocation(long x, long y, int accuracy, boolean valid) {
        // Locks on the hub, the same lock LocationHub.setSupplier holds, so the listener cannot be
        // swapped in the middle of a report.
        synchronized (NaviMap.getLocationHub()) {
            if (listener != null) {
                if (valid) {
                    listener.onPosition(x, y, accuracy);
                } else {
                    listener.onPositionLost();
                }
            }
        }
    }

    protected boolean hasListener() {
        boolean result;
        synchronized (NaviMap.getLocationHub()) {
            result = listener != null;
        }

        return result;
    }

    public abstract void stop();
}
