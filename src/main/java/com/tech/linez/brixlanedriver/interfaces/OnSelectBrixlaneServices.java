/*
 * Callback that reports a service's list position and whether that service is now selected.
 */
package com.tech.linez.brixlanedriver.interfaces;

public interface OnSelectBrixlaneServices {
    void selectBrixlaneServices(int position, boolean selected);
}
