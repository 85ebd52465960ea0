package com.tech.linez.brixlanedriver.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.interfaces.OnClickOneButtonAlertDialog;
import com.tech.linez.brixlanedriver.interfaces.OnClickTwoButtonsAlertDialog;

/**
 * This is helper class for AlertDilog message
 * in this class we create dialog object to show
 * completely instantiate in this class
 * must use try catch block to avoid application crash
 * usage
 * HelperAlertDialogMessage.showAlertMessage(this, message);
 */
public class HelperAlertDialogMessage
{
    public HelperAlertDialogMessage() {

    }

    /**
     * This method shows alert dialog with message
     * this alert dialog contains ok button only
     * onClick close the alert dialog
     * @param context
     * @param message
     */
    public static void showAlertMessage(Context context, String message) {
        // The context must be able to host a window, such as a live Activity; any failure while
        // building or showing is only printed, so the caller gets no dialog and no error.
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
            alertDialogBuilder.setMessage(message);

            // This click handler is empty because the dialog dismisses itself when a button is
            // pressed.
            alertDialogBuilder.setPositiveButton(R.string.text_Ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            alertDialogBuilder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showAlertMessage, but back or an outside touch cannot close the dialog; only OK can.
     */
    public static void showAlertMessage_fixed(Context context, String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(R.string.text_Ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This method shows alert dialog with title and message
     * this alert dialog contains close button only
     * onClick close the alert dialog
     * @param context
     * @param title
     * @param message
     */
    public static void showAlertMessageWithTitle(Context context, String title, String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setTitle(title);
            // The caption is fixed English text, not a string resource, so it is not translated
            // with the app language.
            alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            alertDialogBuilder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method shows alert dialog with title and message
     * this alert dialog contains two buttons
     * onClick close the alert dialog
     * @param context
     * @param click_two_btn_dialog_listener
     * @param dialog_name
     * @param title
     * @param message
     * @param positiveBtnCaption = Yes,No, Ok etc
     * @param negativeBtnCaption - this is negative button name like No, cancel etc
     */
    public static void showAlertMessageWithTwoButtons(Context context, final OnClickTwoButtonsAlertDialog click_two_btn_dialog_listener, final String dialog_name, String title, String message, String positiveBtnCaption, String negativeBtnCaption) {
        // The listener must not be null: the positive click runs outside this try, so a null
        // listener throws when the button is pressed.
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setTitle(title);
            // Each dialog's button calls the listener given with that dialog.
            alertDialogBuilder.setPositiveButton(positiveBtnCaption, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    //onclick positive button integration
                    click_two_btn_dialog_listener.clickPositiveDialogButton(dialog_name);
                }
            });

            // The negative button only dismisses; the listener is never told about it.
            alertDialogBuilder.setNegativeButton(negativeBtnCaption, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });

            alertDialogBuilder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * This method shows alert dialog with title and message
     * this alert dialog contains one button
     * onClick close the alert dialog
     * @param context
     * @param click_one_btn_dialog_listener
     * @param dialog_name
     * @param title
     * @param message
     * @param positiveBtnCaption = Yes,No, Ok etc
     */
    public static void showAlertMessageWithOneButtons(Context context, final OnClickOneButtonAlertDialog click_one_btn_dialog_listener, final String dialog_name, String title, String message, String positiveBtnCaption) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setTitle(title);
            // Each dialog's button calls the listener given with that dialog.
            alertDialogBuilder.setPositiveButton(positiveBtnCaption, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // Unlike the two-button version, any exception from the listener here is
                    // caught; it is printed.
                    try {
                        //onclick positive button integration
                        click_one_btn_dialog_listener.clickPositiveDialogButton(dialog_name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            alertDialogBuilder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
