/*
 * Public-field holder for a route's distance, duration, start and end addresses and positions, and
 * the points along its path.
 */
package com.tech.linez.brixlanedriver.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {

    public Distance distance;
    public Duration duration;
    public String endAddress;
    public LatLng endLocation;
    public String startAddress;
    public LatLng startLocation;

    public List<LatLng> points;
}
