/*
 * Callback that hands a selected time to its implementer as a string.
 */
package com.tech.linez.brixlanedriver.interfaces;

public interface OnGetSelectedTime {
    void getSelectedTime(String selectedTime);
}
