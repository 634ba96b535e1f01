package unnamed;

import javax.bluetooth.DiscoveryAgent;

import su.draravex.j2me.NaviMap;

final class DeviceInquiry implements Runnable {
    private final BluetoothSearch search;

    DeviceInquiry(BluetoothSearch search) {
        this.search = search;
    }

    public final void run() {
        JsrLocationSupplier gps = NaviMap.getJSR82LocationSupplier();
        synchronized (search) {
            // the device in use (its address is in its connection URL) is preselected again
            search.addressFilter = gps == null ? null : gps.url;
            search.searchInProgress = true;
            try {
                search.localDevice.getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, search.listener);
                // Waits on search, releasing its lock, until another thread notifies it; an
                // inquiry that cannot start skips the wait.
                search.wait();
            } catch (Exception e) {
                // no radio or inquiry refused: the list shows the devices found (none)
            }
            // searchInProgress cleared while waiting marks a cancel, and then no list is shown.
            if (!search.searchInProgress) {
                return; // cancelled
            }
            search.searchInProgress = false;
        }
        PopupMenu menu = search.createDeviceMenu();
        // indexOf gives -1 when the selected device is not among those found.
        menu.setSelectedIndex(search.devices.indexOf(search.selectedDevice));
        NaviMap.getScreen().show(menu);
    }
}
