package com.tech.linez.brixlanedriver.models;

/**
 * The distance of a route as the directions service gives it: a text to show and a value
 * in metres.
 */
public class Distance {
    public String text;
    /**
     * Metres; the text is the service's own wording of the same distance.
     */
    public int value;

    public Distance(String text, int value) {
        this.text = text;
        this.value = value;
    }
}
