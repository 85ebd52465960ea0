/*
 * Holds one route point as a latitude and longitude pair. Both are kept as strings, so callers
 * must parse them before any map or distance work.
 */
package com.tech.linez.brixlanedriver.models;

public class RideRoutes {
    private String rout_latitude;
    private String rout_longitude;

    public RideRoutes(String rout_latitude, String rout_longitude) {
        this.rout_latitude = rout_latitude;
        this.rout_longitude = rout_longitude;
    }

    public String getRout_latitude() {
        return rout_latitude;
    }

    public void setRout_latitude(String rout_latitude) {
        this.rout_latitude = rout_latitude;
    }

    public String getRout_longitude() {
        return rout_longitude;
    }

    public void setRout_longitude(String rout_longitude) {
        this.rout_longitude = rout_longitude;
    }
}
