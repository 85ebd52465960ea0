/*
 * Shows a time picker dialog opened on the current time, in 12- or 24-hour mode as the device is
 * set, and passes the choice to an OnGetSelectedTime listener as a padded "hours : minutes"
 * string. setOnGetSelectedTimeListener must be called before the user confirms.
 */
package com.tech.linez.brixlanedriver.custom_views;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.tech.linez.brixlanedriver.interfaces.OnGetSelectedTime;

import java.util.Calendar;
import java.util.Locale;

public class AppTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private OnGetSelectedTime get_time_listener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);


        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {

        // The hour arrives as 0 to 23 in either mode, so 9 hours and 5 minutes become "09 : 05",
        // with digits taken from the default locale.
        String hours = String.format(Locale.getDefault(), "%02d", hour);
        String minutes = String.format(Locale.getDefault(), "%02d", minute);

        // The listener must be set through setOnGetSelectedTimeListener first; otherwise this
        // throws a NullPointerException.
        get_time_listener.getSelectedTime(hours + " : " + minutes);

    }

    public void setOnGetSelectedTimeListener(OnGetSelectedTime get_time_listener) {
        this.get_time_listener = get_time_listener;
    }
}
