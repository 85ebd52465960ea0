/*
 * Groups six strings that describe a ride error: the driver, registration id, request, ride
 * status, distance and error status. The constructor sets all six at once, and each can be read or
 * replaced afterwards.
 */
package com.tech.linez.brixlanedriver.models;

public class LogError {
    private String driver_id;
    private String reg_id;
    private String request_id;
    private String ride_status;
    private String distance;
    private String error_status;

    /**
     * Assigns every field from the parameter in the same position, so a LogError never has a field
     * the constructor skipped. Null arguments are stored as given.
     */
    public LogError(String driver_id, String reg_id, String request_id, String ride_status, String distance, String error_status) {
        this.driver_id = driver_id;
        this.reg_id = reg_id;
        this.request_id = request_id;
        this.ride_status = ride_status;
        this.distance = distance;
        this.error_status = error_status;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getReg_id() {
        return reg_id;
    }

    public void setReg_id(String reg_id) {
        this.reg_id = reg_id;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getRide_status() {
        return ride_status;
    }

    public void setRide_status(String ride_status) {
        this.ride_status = ride_status;
    }

    /**
     * The distance is kept as a string, so its unit and format are whatever the creator passed in.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getError_status() {
        return error_status;
    }

    public void setError_status(String error_status) {
        this.error_status = error_status;
    }
}
