package menu;

import androidx.appcompat.view.menu.MenuBuilder;

/** One menu shown by a CascadingPopup. */
public final class CascadingMenuInfo {
    public final MenuBuilder menu;

    public CascadingMenuInfo(MenuBuilder menu) {
        this.menu = menu;
    }
}
