/*
 * Shows the given items as a MessageScreen whose confirm and cancel handlers do nothing.
 */
package unnamed;

final class PlainMessageScreen extends MessageScreen
{

  PlainMessageScreen(String items[], String onScreenLabel, String softKeyLabel)
  {
    super(items, null, null);
  }

  public final void onConfirm()
  {
  }

  public final void onCancel()
  {
  }

}
