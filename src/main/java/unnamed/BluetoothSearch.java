/*
 * Wait screen that runs a Bluetooth device search on a background thread and collects the devices
 * it finds in a shared vector through a discovery listener bound to this screen. Dismissing the
 * screen returns to the parent view at once and cancels the inquiry on a separate thread.
 * createDeviceMenu turns the collected devices into a popup menu shown over the parent.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

final class BluetoothSearch extends WaitScreen {
	LocalDevice localDevice;
	final Vector devices;
	final View parent;
	final DiscoveryListener listener;
	String addressFilter;
	RemoteDevice selectedDevice;
	boolean searchInProgress;
	ServiceRecord serviceRecord;

	BluetoothSearch(View parent) {
		super("BTsearch", "cancel", "pleasewait");
		this.parent = parent;
		this.listener = new BluetoothDiscoveryListener(this);
		this.devices = new Vector();
		try {
			// If the local Bluetooth stack is unavailable, the exception is swallowed and
			// localDevice stays null.
			this.localDevice = LocalDevice.getLocalDevice();
		} catch (Exception e) {
			// do nothing
		}
		Thread bluetoothThread = new Thread(new DeviceInquiry(this));
		bluetoothThread.start();
	}

	public final void onDismiss() {
		NaviMap.getScreen().show(this.parent);
		Thread disconnect = new Thread(new InquiryCanceller(this));
		disconnect.start();
	}

	PopupMenu createDeviceMenu() {
		PopupMenu menu = new PopupMenu(this.parent, "extGPS", Graphics.LEFT, Graphics.TOP);
		String[] items = new String[this.devices.size()];
		for (int i = 0; i < this.devices.size(); ++i) {
			RemoteDevice dev = (RemoteDevice) this.devices.elementAt(i);
			try {
				// getFriendlyName(true) asks the remote device for its name; if that fails, the
				// Bluetooth address is shown instead.
				items[i] = dev.getFriendlyName(true);
				continue;
			} catch (Exception e) {
				items[i] = dev.getBluetoothAddress();
			}
		}
		menu.setItems(PopupMenu.createItems(items));
		menu.setListener(new DeviceMenuListener(this));
		return menu;
	}
}
