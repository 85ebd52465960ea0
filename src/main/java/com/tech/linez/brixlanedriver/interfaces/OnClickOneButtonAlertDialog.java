/*
 * Callback for the positive button of a one-button alert dialog, which passes a message string.
 */
package com.tech.linez.brixlanedriver.interfaces;

public interface OnClickOneButtonAlertDialog {
    void clickPositiveDialogButton(String message);
}
