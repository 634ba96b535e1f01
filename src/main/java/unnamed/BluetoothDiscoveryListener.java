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

    private BluetoothDiscoveryListener(BluetoothSearch search, byte b) {
        this.search = search;
    }

    public final void deviceDiscovered(RemoteDevice remotedevice, DeviceClass deviceclass) {
        synchronized (search) {
            search.devices.addElement(remotedevice);
            int i = deviceclass.getMajorDeviceClass() >> 8;
            int j = deviceclass.getServiceClasses();
            if (i == 31 || i == 0 || (j & 65536) == 65536) {
                if (search.addressFilter == null || search.addressFilter.indexOf(remotedevice.getBluetoothAddress()) != -1) {
                    search.selectedDevice = remotedevice;
                    return;
                }
            }
        }
    }

    public final void inquiryCompleted(int i) {
        synchronized (search) {
            if (search.selectedDevice == null && search.devices.size() > 0) {
                search.selectedDevice = (RemoteDevice) search.devices.elementAt(0);
            }
            search.notifyAll();
        }
    }

    public final void serviceSearchCompleted(int i, int j) {
        synchronized (search) {
            search.searchInProgress = false;
            search.notifyAll();
        }
    }

    public final void servicesDiscovered(int i, ServiceRecord aservicerecord[]) {
        synchronized (search) {
            search.serviceRecord = aservicerecord[0];
        }
    }

    BluetoothDiscoveryListener(BluetoothSearch deviceSearch1) {
        this(deviceSearch1, (byte) 0);
    }
}
