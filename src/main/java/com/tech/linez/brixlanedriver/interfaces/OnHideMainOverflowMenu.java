/*
 * Callback with no arguments that asks its implementer to hide the main overflow menu.
 */
package com.tech.linez.brixlanedriver.interfaces;

public interface OnHideMainOverflowMenu {
    void hideMainOverflowMenu();
}
