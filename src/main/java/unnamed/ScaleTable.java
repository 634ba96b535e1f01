package unnamed;

final class ScaleTable {
    /** Map units per 128-pixel tile at zoom 0..17; the world is 2^24 units wide. */
    static final int[] scales = new int[18];

    static {
        for (int zoom = 0; zoom < scales.length; zoom++) {
            scales[zoom] = 1 << (23 - zoom);
        }
    }
}
