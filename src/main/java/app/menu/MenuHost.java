package app.menu;

/** A screen whose dialog buttons AccountDialogListener handles: LoginActivity or UserCenterActivity. */
public interface MenuHost {
}
