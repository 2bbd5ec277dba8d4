package com.zalvonia.amarrechargebot.model;

/**
 * Submenu entry of a MenuModel. The field is public, read through a fluent accessor.
 */
public class SubMenuModel {
    public String title;

    public SubMenuModel(String title) {
        this.title = title;
    }

    public String title() {
        return title;
    }
}
