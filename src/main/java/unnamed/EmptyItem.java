package unnamed;

final class EmptyItem extends OverlayMenu {
    EmptyItem(String text, String font, String label) {
        super(null, null, label);
    }

    public final void onDismiss() {
    }
}
