/*
 * Callback pair for the negative and positive buttons of a two-button alert dialog; each button
 * passes a message.
 */
package com.tech.linez.brixlanedriver.interfaces;

public interface OnClickTwoButtonsAlertDialog {
    void clickNegativeDialogButton(String message);
    void clickPositiveDialogButton(String message);
}
