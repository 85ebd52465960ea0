/*
 * Holds a request id paired with a flag recording whether that request is being rated, set through
 * the constructor and read or changed through plain getters and setters.
 */
package com.tech.linez.brixlanedriver.models;

public class RatingModel {
    private String request_id;
    private boolean is_rating;

    public RatingModel(String request_id, boolean is_rating) {
        this.request_id = request_id;
        this.is_rating = is_rating;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public boolean isIs_rating() {
        return is_rating;
    }

    public void setIs_rating(boolean is_rating) {
        this.is_rating = is_rating;
    }
}
