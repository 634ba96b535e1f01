/*
 * Immutable pair of integer x and y coordinates.
 */
package unnamed;

public final class Point {
    final int x;
    final int y;

    Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
