/*
 * Shows a date picker dialog opened on today's date and passes the user's choice to an
 * OnGetSelectedDate listener as a year-month-day string joined by hyphens. onCreateDialog
 * registers this fragment as the dialog's callback, so onDateSet runs when the user confirms, and
 * setOnGetSelectedDateListener must be called before then.
 */
package com.tech.linez.brixlanedriver.custom_views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.tech.linez.brixlanedriver.interfaces.OnGetSelectedDate;

import java.util.Calendar;
import java.util.Locale;

public class AppDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private OnGetSelectedDate get_date_listener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int mon = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, mon, day);
    }

    public void setOnGetSelectedDateListener(OnGetSelectedDate get_date_listener) {
        this.get_date_listener = get_date_listener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int date) {

        // DatePicker months are zero-based, so add one; March arrives as 2 and becomes "03". The
        // digits are Latin in every locale, as the year's are.
        String monthOfDate = String.format(Locale.US, "%02d", month + 1);
        String dateOfMonth = String.format(Locale.US, "%02d", date);

        // Throws a NullPointerException if no listener was set; a month of 2 and a day of 5 end
        // the string in "-03-05".
        get_date_listener.getSelectedDate(year + "-" + monthOfDate + "-" + dateOfMonth);
    }


}
