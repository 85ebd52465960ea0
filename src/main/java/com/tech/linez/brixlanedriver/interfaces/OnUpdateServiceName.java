/*
 * Callback that passes an updated service name; its shape matches OnUpdateBrixlaneServiceName
 * apart from the names.
 */
package com.tech.linez.brixlanedriver.interfaces;

public interface OnUpdateServiceName {
    void updateServiceName(String serviceName);
}
