package com.ixteto.baselibrary.data.bean;

/**
 * One entry of the home menu as the diagnosis library adds it (HmPgMenuJniInterface.AddMenuItem).
 * The menu id is what a click sends back to the library; the description is the shown text.
 */
public class MenuItem {
    private int menuId;
    private String strDescription;
    private boolean visible;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getStrDescription() {
        return strDescription;
    }

    public void setStrDescription(String strDescription) {
        this.strDescription = strDescription;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
