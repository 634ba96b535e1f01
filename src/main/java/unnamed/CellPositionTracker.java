package unnamed;

import java.util.Hashtable;
import java.util.Timer;

import su.draravex.j2me.NaviMap;

/**
 * Cell-tower positioning. The serving cell is read from the system properties of Sony Ericsson
 * Java Platform phones: com.sonyericsson.net.cellid and com.sonyericsson.net.lac (hexadecimal),
 * com.sonyericsson.net.mnc and com.sonyericsson.net.mcc (decimal). A cell's position comes from the
 * cell-location service at the app property cell-url:
 * GET {cell-url}?cellid=..&lac=..&mnc=..&mcc=.. (decimal) answers "lonMicro,latMicro,accuracyMetres"
 * (micro-degrees) or "unknown".
 */
public final class CellPositionTracker extends LocationSupplier {
    private final Hashtable positions = new Hashtable();
    private final Timer timer = new Timer();
    /**
     * Last reported cell. setListener sets cellId to 0, so the next look reports unless the cell
     * id read is itself 0.
     */
    private int cellId;
    private int lac;
    private int mnc;
    private int mcc;

    public CellPositionTracker() {
        // first look once the app has put the map up to hear it: a cell is reported only when it changes
        timer.schedule(new LocationUpdateTask(this), 5000, 5000);
    }

    // a tracker handed to the hub again reports its cell at its next look, even if the cell did not change
    final void setListener(PositionListener listener) {
        super.setListener(listener);
        cellId = 0;
    }

    public final void stop() {
        // A cancelled Timer cannot be scheduled again, so a stopped tracker cannot be restarted.
        timer.cancel();
    }

    /**
     * Returns null when any property is missing or not a number: parseInt throws on null and on
     * bad digits. The order is cell id, lac, mnc, mcc.
     */
    static int[] readCellInfo() {
        try {
            return new int[] {
                    Integer.parseInt(System.getProperty("com.sonyericsson.net.cellid"), 16),
                    Integer.parseInt(System.getProperty("com.sonyericsson.net.lac"), 16),
                    Integer.parseInt(System.getProperty("com.sonyericsson.net.mnc")),
                    Integer.parseInt(System.getProperty("com.sonyericsson.net.mcc")) };
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * cell is in readCellInfo's order; any one of the four fields differing counts as a change.
     */
    static boolean isCellChanged(CellPositionTracker tracker, int[] cell) {
        return tracker.cellId != cell[0] || tracker.lac != cell[1] || tracker.mnc != cell[2] || tracker.mcc != cell[3];
    }

    static Hashtable getPositions(CellPositionTracker tracker) {
        return tracker.positions;
    }

    static void setCellId(CellPositionTracker tracker, int cellId) {
        tracker.cellId = cellId;
    }

    static void setLac(CellPositionTracker tracker, int lac) {
        tracker.lac = lac;
    }

    static void setMnc(CellPositionTracker tracker, int mnc) {
        tracker.mnc = mnc;
    }

    static void setMcc(CellPositionTracker tracker, int mcc) {
        tracker.mcc = mcc;
    }

    /**
     * Returns {lonMicro, latMicro, accuracy}, or null when the answer has fewer than two commas,
     * as "unknown" has.
     */
    static int[] requestPosition(int cellId, int lac, int mnc, int mcc) {
        String answer = NaviMap.requestJson(new StringBuffer()
                .append(NaviMap.getMidlet().getAppProperty("cell-url"))
                .append("?cellid=").append(cellId)
                .append("&lac=").append(lac)
                .append("&mnc=").append(mnc)
                .append("&mcc=").append(mcc).toString()).trim();
        int first = answer.indexOf(',');
        int second = answer.indexOf(',', first + 1);
        if (first < 0 || second < 0) {
            return null;
        }
        // A malformed number throws NumberFormatException to the caller; the text after the second
        // comma must be a single integer.
        return new int[] {
                Integer.parseInt(answer.substring(0, first)),
                Integer.parseInt(answer.substring(first + 1, second)),
                Integer.parseInt(answer.substring(second + 1)) };
    }
}
