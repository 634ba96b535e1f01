package unnamed;

final class SimpleListMenu extends ListMenu
{

  SimpleListMenu(String items[], String onScreenLabel, String softKeyLabel)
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
