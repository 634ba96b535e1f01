/*
 * Axis-aligned rectangle that tests for overlap with another rectangle given by its edges.
 */
package unnamed;

final class Rect {
    private final int x1;
    private final int y1;
    private final int x2;
    private final int y2;

    Rect(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    final boolean intersects(int left, int top, int right, int bottom) {
        // Strict comparisons mean rectangles that share only an edge do not intersect.
        return left < x2 && right > x1 && top < y2 && bottom > y1;
    }
}
