package unnamed;

import java.util.Vector;

public interface RouteDataSource {
    void addItem(TileKey2 item);

    void removeItem(TileKey2 item);

    void updateItem(TileKey2 item);

    void clear();

    void load();

    Vector getItemsAt(long timeMicros);
}
