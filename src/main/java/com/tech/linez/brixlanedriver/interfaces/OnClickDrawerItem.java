/*
 * Callback that reports the clicked navigation drawer position to its implementer.
 */
package com.tech.linez.brixlanedriver.interfaces;

public interface OnClickDrawerItem {
    void clickDrawerItem(int drawerPosition);
}
