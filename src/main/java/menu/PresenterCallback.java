package menu;

/** Told when a presented menu closes and when one of its submenus is selected. */
public interface PresenterCallback {
    void onMenuClosed(MenuModel menuModel, boolean allMenusClosing);

    boolean onSubMenuSelected(MenuModel menuModel);
}
