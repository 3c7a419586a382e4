package menu;

/** An item of a MenuModel. */
public class MenuItemModel {
}
