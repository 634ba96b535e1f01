/*
 * Callback for a chosen menu entry: onAction receives the index of the selected item.
 */
package unnamed;

public interface ActionListener {
    void onAction(int index);
}
