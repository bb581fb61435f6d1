package com.fensara.mapsdk.external;

/**
 * The interface for updating tab bar visibility
 */
public interface TabBarVisibilityUpdateCallback {

    /**
     * Notify the parent view to update the tab bar visibility
     */
    void updateTabBarVisibilityUpdate(boolean hide);

}
