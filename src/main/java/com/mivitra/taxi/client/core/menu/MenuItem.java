package com.mivitra.taxi.client.core.menu;

/**
 * One row of the navigation drawer: the id QUpMainActivity switches on, a title (a string
 * resource or a text) and an icon.
 */
public class MenuItem {

    public final int id;
    public final int titleRes;
    public final String title;
    public final int iconRes;

    public MenuItem(int id, int titleRes, int iconRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.title = null;
        this.iconRes = iconRes;
    }

    public MenuItem(int id, String title, int iconRes) {
        this.id = id;
        this.titleRes = 0;
        this.title = title;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }
}
