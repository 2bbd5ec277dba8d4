/*
 * Holds one menu entry: an int id, a group name, a title, an int icon and a list of SubMenuModel
 * children. Fields are public and can also be reached through accessors named after them. Setters
 * return this so calls can be chained.
 */
package com.zalvonia.amarrechargebot.model;

import java.util.List;

public class MenuModel {
    public String title, groupName;
    public int icon;
    public List<SubMenuModel> subMenu;

    public int id;

    /**
     * The list is stored by reference, so later changes the caller makes to it show up here; null
     * is kept as is.
     */
    public MenuModel(int id, String groupName, String title, int icon, List<SubMenuModel> subMenu) {
        this.id = id;
        this.groupName = groupName;
        this.title = title;
        this.icon = icon;
        this.subMenu = subMenu;
    }

    public String groupName() {
        return groupName;
    }

    public MenuModel setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public int id() {
        return id;
    }

    public MenuModel setId(int id) {
        this.id = id;
        return this;
    }

    public String title() {
        return title;
    }

    public MenuModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public int icon() {
        return icon;
    }

    public MenuModel setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public List<SubMenuModel> subMenu() {
        return subMenu;
    }

    public MenuModel setSubMenu(List<SubMenuModel> subMenu) {
        this.subMenu = subMenu;
        return this;
    }
}
