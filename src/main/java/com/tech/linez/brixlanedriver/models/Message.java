/*
 * Holds one chat line and the side that sent it; both values are set once by the constructor and
 * only read through the two getters.
 */
package com.tech.linez.brixlanedriver.models;

/**
 * One chat message; the type is Constants.MESSAGE_TYPE_DRIVER or MESSAGE_TYPE_PASSENGER.
 */
public class Message {
    private String message_type;
    private String message;

    public Message(String message_type, String message) {
        this.message_type = message_type;
        this.message = message;
    }

    public String getMessage_type() {
        return message_type;
    }

    public String getMessage() {
        return message;
    }
}
