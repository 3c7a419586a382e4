package menu;

/** One menu shown by a CascadingPopup. */
public final class CascadingMenuInfo {
    public final MenuModel menu;

    public CascadingMenuInfo(MenuModel menu) {
        this.menu = menu;
    }
}
