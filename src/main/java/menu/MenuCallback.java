package menu;

import android.view.MenuItem;

/** Told when an item of a menu is selected and when a submenu opens. */
public interface MenuCallback {
    boolean onMenuItemSelected(MenuModel menuModel, MenuItem menuItem);

    void onSubMenuOpened(MenuModel menuModel);
}
