/*
 * Describes one vehicle class by id and name. The two constructors fill different subsets of
 * fields for different uses.
 */
package com.tech.linez.brixlanedriver.models;

public class Vehicle {

    private String class_id;
    private String name;
    private String passenger_capacity;
    private String picture_name;
    private boolean is_selected;

    /**
     * Sets capacity and picture name but not is_selected, so that field starts as false.
     */
    public Vehicle(String class_id, String name, String passenger_capacity, String picture_name) {
        this.class_id = class_id;
        this.name = name;
        this.passenger_capacity = passenger_capacity;
        this.picture_name = picture_name;
    }

    /**
     * For selectable entries: passenger_capacity and picture_name stay null, so their getters
     * return null for vehicles built this way.
     */
    public Vehicle(String class_id, String name, boolean is_selected) {
        this.class_id = class_id;
        this.name = name;
        this.is_selected = is_selected;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassenger_capacity() {
        return passenger_capacity;
    }

    public void setPassenger_capacity(String passenger_capacity) {
        this.passenger_capacity = passenger_capacity;
    }

    public String getPicture_name() {
        return picture_name;
    }

    public void setPicture_name(String picture_name) {
        this.picture_name = picture_name;
    }

    /**
     * Named after the field itself rather than the isIs_ pattern that RatingModel uses, so
     * reflection-based mappers may not pair it with setIs_selected.
     */
    public boolean is_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
