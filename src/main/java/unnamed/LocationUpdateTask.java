/*
 * Timer job that turns the current radio cell into a map position and reports it to the tracker.
 * Each run reads four cell values and acts only when the cell differs from the one the tracker
 * last stored. It first checks the tracker's position table, keyed by those four values, and only
 * asks requestPosition on a miss. Any result or failure is delivered through notifyLocation.
 */
package unnamed;

import java.util.TimerTask;

final class LocationUpdateTask extends TimerTask
{
    private final CellPositionTracker tracker;

    LocationUpdateTask(CellPositionTracker tracker)
    {
        this.tracker = tracker;
    }

    @Override
    public final void run()
    {
        long x;
        long y;

        // Indices are used as cell id, LAC, MNC, MCC, matching the setters below.
        int[] cellInfo;
        if ((cellInfo = CellPositionTracker.readCellInfo()) != null)
        {
            if (CellPositionTracker.isCellChanged(tracker, cellInfo))
            {
                GridKey key = new GridKey(
                        cellInfo[0],
                        cellInfo[1],
                        cellInfo[2],
                        cellInfo[3]);
                LongPairKey position;
                if ((position = (LongPairKey) CellPositionTracker.getPositions(tracker).get(key)) != null)
                {
                    // A cache hit reports the stored position without any request.
                    tracker.notifyLocation(position.first, position.second, position.kind, true);
                    CellPositionTracker.setCellId(tracker, cellInfo[0]);
                    CellPositionTracker.setLac(tracker, cellInfo[1]);
                    CellPositionTracker.setMnc(tracker, cellInfo[2]);
                    CellPositionTracker.setMcc(tracker, cellInfo[3]);
                }
                else
                {
                    try
                    {
                        int[] coords = CellPositionTracker.requestPosition(
                                cellInfo[0],
                                cellInfo[1],
                                cellInfo[2],
                                cellInfo[3]);
                        // A null reply still records the cell below. The same cell is then not
                        // requested again until it changes, and failure is reported once.
                        if (coords != null)
                        {
                            // Result indices 0 and 1 go through GeoUtils.microToX/microToY before
                            // storage. Index 2 is kept as the position's kind.
                            x = GeoUtils.microToX(coords[0]);
                            y = GeoUtils.microToY(coords[1]);
                            CellPositionTracker.getPositions(tracker).put(key, new LongPairKey(x, y, coords[2]));
                            tracker.notifyLocation(x, y, coords[2], true);
                        }
                        else
                        {
                            tracker.notifyLocation(0, 0, 0, false);
                        }
                        CellPositionTracker.setCellId(tracker, cellInfo[0]);
                        CellPositionTracker.setLac(tracker, cellInfo[1]);
                        CellPositionTracker.setMnc(tracker, cellInfo[2]);
                        CellPositionTracker.setMcc(tracker, cellInfo[3]);
                    }
                    catch (Exception e)
                    {
                        tracker.notifyLocation(0, 0, 0, false);
                    }
                }
            }
        }
        else
        {
            tracker.notifyLocation(0, 0, 0, false);
        }
        // With no listener left, the four stored values are set to zero. A later run therefore
        // compares against zeros instead of the last real cell.
        if (!tracker.hasListener())
        {
            CellPositionTracker.setCellId(tracker, 0);
            CellPositionTracker.setLac(tracker, 0);
            CellPositionTracker.setMnc(tracker, 0);
            CellPositionTracker.setMcc(tracker, 0);
        }
    }
}
