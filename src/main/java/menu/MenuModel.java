package menu;

/** A menu shown by a popup; a submenu's root is the menu that opened it. */
public class MenuModel {
    public boolean closed;

    public MenuModel getRoot() {
        return this;
    }

    public void close(boolean allMenusAreClosing) {
        this.closed = true;
    }
}
