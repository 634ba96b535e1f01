/*
 * Collects Bluetooth inquiry and service-search callbacks into a shared BluetoothSearch, locking
 * on that object so a waiting thread sees consistent fields. Each found device is added to its
 * device list, and one that passes the class test and optional address filter becomes the selected
 * device, a later match replacing an earlier one. Inquiry end and service-search end both wake
 * threads waiting on the search.
 */
package unnamed;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * BluetoothDiscoveryListener: DiscoveryListener for
 * BluetoothSearch
 */
final class BluetoothDiscoveryListener implements DiscoveryListener {
    private final BluetoothSearch search;

    BluetoothDiscoveryListener(BluetoothSearch search) {
        this.search = search;
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        synchronized (search) {
            search.devices.addElement(device);
            int majorClass = deviceClass.getMajorDeviceClass() >> 8;
            int serviceClasses = deviceClass.getServiceClasses();
            // Accepts a device whose shifted major class is 31 or 0, or whose service classes have
            // the 65536 bit set.
            if (majorClass == 31 || majorClass == 0 || (serviceClasses & 65536) == 65536) {
                // When an address filter is set, the device's address must appear somewhere in
                // that string.
                if (search.addressFilter == null || search.addressFilter.indexOf(device.getBluetoothAddress()) != -1) {
                    search.selectedDevice = device;
                    return;
                }
            }
        }
    }

    public final void inquiryCompleted(int discoveryType) {
        synchronized (search) {
            // With no match, fall back to the first found device; with no devices, selectedDevice
            // stays null.
            if (search.selectedDevice == null && search.devices.size() > 0) {
                search.selectedDevice = (RemoteDevice) search.devices.elementAt(0);
            }
            search.notifyAll();
        }
    }

    public final void serviceSearchCompleted(int transactionId, int responseCode) {
        synchronized (search) {
            search.searchInProgress = false;
            search.notifyAll();
        }
    }

    public final void servicesDiscovered(int transactionId, ServiceRecord records[]) {
        synchronized (search) {
            // Only the first record of a batch is kept, and a later batch replaces it.
            search.serviceRecord = records[0];
        }
    }
}
