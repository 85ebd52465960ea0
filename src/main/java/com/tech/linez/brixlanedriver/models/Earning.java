package com.tech.linez.brixlanedriver.models;

/**
 * One row of the earnings list: the period type, its date and the amount earned.
 */
public class Earning {
    private String type;
    private String date;
    /**
     * Kept as the text the list shows, for example "16.40", not as a number.
     */
    private String amount;

    public Earning(String type, String date, String amount) {
        this.type = type;
        this.date = date;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }
}
