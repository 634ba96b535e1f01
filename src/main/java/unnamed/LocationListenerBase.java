package unnamed;

import su.draravex.j2me.NaviMap;

public abstract class LocationListenerBase {
    private ProgressListener listener;

    void setListener(ProgressListener newListener) {
        this.listener = newListener;
    }

    protected void notifyLocation(long longitude, long latitude, int altitude, boolean valid) {
        synchronized (NaviMap.getLocationProvider()) {
            if (listener != null) {
                if (valid) {
                    listener.onProgress(longitude, latitude, altitude);
                } else {
                    listener.onComplete();
                }
            }
        }
    }

    protected boolean hasListener() {
        boolean result;
        synchronized (NaviMap.getLocationProvider()) {
            result = listener != null;
        }

        return result;
    }

    public abstract void stop();
}
