/*
 * An immutable holder of a drawer row's type and its text, icon and selected-icon resource ids;
 * create is a factory that just calls the constructor.
 */
package com.motorola.bodyguard.ui;

/**
 * Represents a single drawer item.
 */
public class DrawerActionItem {

    private final int mType;

    private final int mIconRes;

    /**
     * Drawn in place of the normal icon when the adapter renders this item as the selected row.
     */
    private final int mSelectRes;

    private final int mStringRes;

    public DrawerActionItem(int type, int iconRes, int selRes, int stringRes) {
        mType = type;
        mStringRes = stringRes;
        mIconRes = iconRes;
        mSelectRes = selRes;
    }

    public static DrawerActionItem create(int type, int iconRes, int selRes, int stringRes) {
        return new DrawerActionItem(type, iconRes, selRes, stringRes);
    }

    public int getStringRes() {
        return mStringRes;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public int getType() {
        return mType;
    }

    public int getSelectRes() {
        return mSelectRes;
    }
}
