/*
 * Handles the settings menu: choice 0 opens a positioning submenu, choice 1 shows a diagnostics
 * screen, and choice 2 opens a connection submenu, each given this listener's menu. Diagnostics
 * list the serving cell values, the reported versions of the Location, Bluetooth and
 * FileConnection APIs, and the current connection type. Any value that is missing shows a
 * translated n/a instead.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

final class SettingsMenuListener implements ActionListener {
    final PopupMenu menu;

    SettingsMenuListener(OptionsMenuListener owner, PopupMenu menu) {
        this.menu = menu;
    }

    public final void onAction(int command) {
        // Commands other than 0, 1 and 2 do nothing.
        switch (command) {
            case 0:
                PopupMenu positioningMenu = new PositioningMenu(this, this.menu, "positioning", Graphics.LEFT, Graphics.TOP);
                // The three sources are cell tower, external GPS and built-in; the last two use
                // item subclasses built with this listener.
                TextItem[] items = new TextItem[3];
                items[0] = new TextItem("cellTower");
                items[1] = new Jsr82LocationItem(this, "extGPS");
                items[2] = new Jsr179LocationItem(this, "builtIN");
                positioningMenu.setItems(items);
                positioningMenu.setListener(new LocationSourceAction(this));
                NaviMap.getScreen().show(positioningMenu);
                break;
            case 1:
                Vector infoItems = new Vector();
                int[] cellInfo;
                // A null result puts n/a in all four cell lines; otherwise indices 0 to 3 fill
                // CellId, LAC, MNC and MCC in that order.
                if ((cellInfo = CellPositionTracker.readCellInfo()) == null) {
                    infoItems.addElement(new StringBuffer().append("CellId: ").append(Strings.translate("n/a")).toString());
                    infoItems.addElement(new StringBuffer().append("LAC: ").append(Strings.translate("n/a")).toString());
                    infoItems.addElement(new StringBuffer().append("MNC: ").append(Strings.translate("n/a")).toString());
                    infoItems.addElement(new StringBuffer().append("MCC: ").append(Strings.translate("n/a")).toString());
                } else {
                    infoItems.addElement(new StringBuffer().append("CellId: ").append(String.valueOf(cellInfo[0])).toString());
                    infoItems.addElement(new StringBuffer().append("LAC: ").append(String.valueOf(cellInfo[1])).toString());
                    infoItems.addElement(new StringBuffer().append("MNC: ").append(String.valueOf(cellInfo[2])).toString());
                    infoItems.addElement(new StringBuffer().append("MCC: ").append(String.valueOf(cellInfo[3])).toString());
                }

                String locationVersion;
                String jsr179Line;
                // The Location API version comes from a system property; if the property is
                // absent, n/a is shown.
                if ((locationVersion = System.getProperty("microedition.location.version")) == null) {
                    jsr179Line = new StringBuffer().append("JSR179: ").append(Strings.translate("n/a")).toString();
                } else {
                    jsr179Line = new StringBuffer().append("JSR179: ").append(locationVersion).toString();
                }

                infoItems.addElement(jsr179Line);

                String jsr82Line;
                // LocalDevice is called only when isJSR82 is true; otherwise, and when the
                // property is null, n/a is shown.
                if (NaviMap.isJSR82()) {
                    String bluetoothVersion;
                    if ((bluetoothVersion = LocalDevice.getProperty("bluetooth.api.version")) == null) {
                        jsr82Line = new StringBuffer().append("JSR82: ").append(Strings.translate("n/a")).toString();
                    } else {
                        jsr82Line = new StringBuffer().append("JSR82: ").append(bluetoothVersion).toString();
                    }
                } else {
                    jsr82Line = new StringBuffer().append("JSR82: ").append(Strings.translate("n/a")).toString();
                }

                infoItems.addElement(jsr82Line);

                String fileVersion;
                String jsr75Line;
                // The FileConnection version also comes from a system property, with n/a when it
                // is absent.
                if ((fileVersion = System.getProperty("microedition.io.file.FileConnection.version")) == null) {
                    jsr75Line = new StringBuffer().append("JSR75: ").append(Strings.translate("n/a")).toString();
                } else {
                    jsr75Line = new StringBuffer().append("JSR75: ").append(fileVersion).toString();
                }

                infoItems.addElement(jsr75Line);

                // The connection line reads Socket or HTTP, depending on the midlet's current
                // protocol.
                infoItems.addElement(new StringBuffer().append(Strings.translate("connection")).append(NaviMap.getMidlet().isSocketProtocol() ? ": Socket" : ": HTTP").toString());
                // Both branches add four cell lines, so the array always holds eight lines for the
                // info screen.
                String[] infoLines = new String[infoItems.size()];
                infoItems.copyInto(infoLines);
                NaviMap.getScreen().show(new InfoScreen(infoLines, "diagnostics", null, "back", Graphics.LEFT, this.menu));
                break;
            case 2:
                PopupMenu protocolMenu = new ConnectionMenu(this, this.menu, "connection", Graphics.LEFT, Graphics.TOP);
                // The submenu items come from the keys "socket" and "http", and
                // ProtocolToggleAction receives the choice.
                TextItem[] protocolItems = PopupMenu.createItems(new String[]{"socket", "http"});
                protocolMenu.setItems(protocolItems);
                protocolMenu.setListener(new ProtocolToggleAction(this));
                NaviMap.getScreen().show(protocolMenu);
        }

    }
}
