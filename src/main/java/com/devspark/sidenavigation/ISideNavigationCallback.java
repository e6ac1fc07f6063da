/*
 * Callback for a side navigation item click, given the item's id and the item itself.
 */
package com.devspark.sidenavigation;

public interface ISideNavigationCallback {

    void onSideNavigationItemClick(int itemId, SideNavigationItem self);
}
