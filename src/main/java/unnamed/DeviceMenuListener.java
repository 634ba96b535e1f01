/*
 * On a menu pick, looks up the chosen Bluetooth device's Serial Port service on its own thread,
 * blocking on the shared search object until searchInProgress is cleared. A found record connects
 * the JSR-82 location supplier and makes it the current supplier, and the parent screen is shown
 * either way.
 */
package unnamed;

import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

import su.draravex.j2me.NaviMap;

final class DeviceMenuListener implements ActionListener, Runnable {
    private final BluetoothSearch search;
    private RemoteDevice device;

    DeviceMenuListener(BluetoothSearch search) {
        this.search = search;
    }

    public final void onAction(int index) {
        // Indexes beyond the device list do nothing.
        if (index < search.devices.size()) {
            device = (RemoteDevice) search.devices.elementAt(index);
            new Thread(this).start(); // the service search must not hold up the UI thread
        }
    }

    public final void run() {
        ServiceRecord record;
        synchronized (search) {
            search.serviceRecord = null;
            search.searchInProgress = true;
            try {
                // Serial Port service
                search.localDevice.getDiscoveryAgent().searchServices(null, new UUID[] { new UUID(0x1101) }, device, search.listener);
                while (search.searchInProgress) {
                    // wait releases the lock on search so other threads can set serviceRecord and
                    // clear the flag; the loop re-checks after spurious wakeups.
                    search.wait();
                }
            } catch (Exception e) {
                // search refused: no service
            }
            record = search.serviceRecord;
        }
        if (record != null) {
            NaviMap.getJSR82LocationSupplier().connect(record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
            NaviMap.setLocationSupplier(NaviMap.getJSR82LocationSupplier());
        }
        NaviMap.getScreen().show(search.parent);
    }
}
