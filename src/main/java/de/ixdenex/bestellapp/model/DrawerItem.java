/*
 * Holds the text of one drawer entry, a category flag and a type from the nested enum, all
 * changeable through setters.
 */
package de.ixdenex.bestellapp.model;

public class DrawerItem {

    public static enum enumDrawerItemType {
        CATEGORY, MENU, MERCHANT
    }

    private String text;
    /**
     * Kept apart from type, and nothing here ties it to type being CATEGORY, so callers must keep
     * the two consistent.
     */
    private boolean isCategory;
    private enumDrawerItemType type;

    public DrawerItem(String text, boolean isCategory, enumDrawerItemType type) {
        super();
        this.text = text;
        this.isCategory = isCategory;
        this.type = type;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public boolean isCategory() {
        return isCategory;
    }
    public void setCategory(boolean isCategory) {
        this.isCategory = isCategory;
    }
    public enumDrawerItemType getDrawerItemType() {
        return type;
    }
    public void setDrawerItemType(enumDrawerItemType type) {
        this.type = type;
    }

}
