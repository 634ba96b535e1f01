package unnamed;

import javax.microedition.rms.RecordComparator;

final class RecordOrderComparator implements RecordComparator {

    private final RmsCache codec;

    RecordOrderComparator(RmsCache codec) {
        this.codec = codec;
    }

    public final int compare(byte[] first, byte[] second) {
        TileKey2 firstKey = this.codec.decode(first);
        TileKey2 secondKey = this.codec.decode(second);
        if (firstKey == null) {
            return secondKey == null ? 0 : -1;
        } else if (secondKey == null) {
            return 1;
        } else if (firstKey.fileSize < secondKey.fileSize) {
            return -1;
        } else {
            return firstKey.fileSize > secondKey.fileSize ? 1 : 0;
        }
    }
}
