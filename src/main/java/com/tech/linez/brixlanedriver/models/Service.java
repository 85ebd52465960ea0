package com.tech.linez.brixlanedriver.models;

/**
 * One vehicle class that the server offers, kept in Paper under "all_servies": its id, its name
 * and the vehicle class id assigned to a driver who chooses it.
 */
public class Service {
    private String vehicle_id;
    private String vehicle_name;
    /**
     * Distinct from vehicle_id: this is the class id given to a driver who chooses this service,
     * as the server sends it.
     */
    private String vehicleClassAssigned;

    public Service(String vehicle_id, String vehicle_name, String vehicleClassAssigned) {
        this.vehicle_id = vehicle_id;
        this.vehicle_name = vehicle_name;
        this.vehicleClassAssigned = vehicleClassAssigned;
    }

    public String getVehicle_id() {
        return vehicle_id;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public String getVehicleClassAssigned() {
        return vehicleClassAssigned;
    }
}
