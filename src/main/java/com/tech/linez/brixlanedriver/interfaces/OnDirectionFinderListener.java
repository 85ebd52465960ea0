/*
 * Callback for a route lookup: first a start notice, then the list of Route objects that were
 * found.
 */
package com.tech.linez.brixlanedriver.interfaces;

import com.tech.linez.brixlanedriver.models.Route;

import java.util.List;

public interface OnDirectionFinderListener {
    void onDirectionFinderStart();
    void onDirectionFinderSuccess(List<Route> route);
}
