package unnamed;

import su.draravex.j2me.NaviMap;

final class ProtocolToggleAction implements ActionListener {
    private final SettingsMenuListener settings;

    ProtocolToggleAction(SettingsMenuListener settings) {
        this.settings = settings;
    }

    public final void onAction(int actionIndex) {
        // Passes true for index 0 and false for any other index, then shows the settings menu
        // again.
        NaviMap.getMidlet().setSocketProtocol(actionIndex == 0);
        NaviMap.getScreen().show(this.settings.menu);
    }
}
