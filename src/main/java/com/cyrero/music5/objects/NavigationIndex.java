/*
 * Immutable holder that pairs a navigation id, a display name and an icon resource id. toString
 * returns only the name, so anything that renders it through toString shows that name.
 */
package com.cyrero.music5.objects;

public class NavigationIndex{
    public final int navigationId;
    public final String navigationName;
    public final int iconResId;


    public NavigationIndex(final int navigationId, final String navigationName, final int iconResId) {
        this.navigationId = navigationId;
        this.navigationName = navigationName;
        this.iconResId = iconResId;
    }

    @Override
    public String toString() {
        return navigationName;
    }
}
