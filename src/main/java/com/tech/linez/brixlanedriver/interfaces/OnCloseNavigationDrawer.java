/*
 * Callback with no arguments that asks its implementer to close the navigation drawer.
 */
package com.tech.linez.brixlanedriver.interfaces;

public interface OnCloseNavigationDrawer {
    void closeNavigationDrawer();
}
