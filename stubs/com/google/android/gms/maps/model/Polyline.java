// Stand-in for Google Maps' Polyline: a line that the stand-in map keeps and draws.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final Runnable onChange;
    private List<LatLng> points;
    /**
     * Fixed here, while Google Maps' Polyline can change it with setColor.
     */
    private final int color;
    private boolean removed;

    public Polyline(PolylineOptions options, Runnable onChange) {
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.onChange = onChange;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        onChange.run();
    }

    public int getColor() {
        return color;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
        onChange.run();
    }
}
