package com.tech.linez.brixlanedriver.models;

/**
 * The duration of a route as the directions service gives it: a text to show and a value
 * in seconds.
 */
public class Duration {
    public String text;
    /**
     * Seconds; the text is the service's own wording of the same duration.
     */
    public int value;

    public Duration(String text, int value) {
        this.text = text;
        this.value = value;
    }
}
