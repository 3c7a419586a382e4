package menu;

import android.view.MenuItem;

/** Told when the pointer enters and leaves an item of a menu. */
public interface HoverCallback {
    void onItemHoverEnter(MenuModel menuModel, MenuItemModel itemModel);

    void onItemHoverExit(MenuModel menuModel, MenuItem menuItem);
}
