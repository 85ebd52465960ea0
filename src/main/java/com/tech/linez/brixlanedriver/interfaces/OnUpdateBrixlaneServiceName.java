/*
 * Callback that passes an updated service name string to its implementer.
 */
package com.tech.linez.brixlanedriver.interfaces;

public interface OnUpdateBrixlaneServiceName {
    void updateBrixlaneServiceName(String serviceName);
}
