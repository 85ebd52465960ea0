/*
 * Callback with no arguments that asks its implementer to complete a ride.
 */
package com.tech.linez.brixlanedriver.interfaces;

public interface OnCompleteRide {
    void completeRide();
}
