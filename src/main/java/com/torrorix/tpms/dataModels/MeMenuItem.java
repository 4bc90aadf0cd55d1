/*
 * Plain holder for a menu entry's id, title and logo name.
 */
package com.torrorix.tpms.dataModels;

public class MeMenuItem {
    public String menuId;
    public String title;
    public String logoName;
}
