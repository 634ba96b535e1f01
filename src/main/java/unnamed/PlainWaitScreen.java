/*
 * Wait screen built from the label alone, whose onDismiss does nothing.
 */
package unnamed;

final class PlainWaitScreen extends WaitScreen {
    PlainWaitScreen(String text, String font, String label) {
        super(null, null, label);
    }

    public final void onDismiss() {
    }
}
