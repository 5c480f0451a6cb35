package com.talvotra.fixi_handler.models;

/**
 * One row of the navigation drawer: its name and icon.
 */
public class ModelNavigationDrawer {
    private final String itemName;
    private final int imgResID;

    public ModelNavigationDrawer(String itemName, int imgResID) {
        this.itemName = itemName;
        this.imgResID = imgResID;
    }

    public String getItemName() { return itemName; }
    public int getImgResID() { return imgResID; }
}
