/*
 * Callback that hands a selected date to its implementer as a string.
 */
package com.tech.linez.brixlanedriver.interfaces;

public interface OnGetSelectedDate {
    void getSelectedDate(String selectedDate);
}
