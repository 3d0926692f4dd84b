/*
 * Shows a date picker for an EditText and writes the chosen date back as year-month-day text, but
 * only when it lies more than minAgeLimt years in the past. The caller passes in the field, the
 * text that marks the field as unset, the labels and a view. onCreateDialog opens on the field's
 * date, or on today minus ten years when the field is blank or unset, and caps the picker at that
 * day. onDateSet checks the chosen date and either fills the field or shows the
 * getDateOfBirthGreater label. The static getCalendar and getDiffYears compute a whole-year
 * difference between two dates.
 */
package com.drabedex.morarka.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.drabedex.morarka.R;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.models.OtherTextModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 *
 * This class create object of the date picker
 */

@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    EditText dateField;
    String initialDate;
    OtherTextModel labelModel;
    /**
     * Years used three ways: as the default year offset, as the offset for the latest selectable
     * date, and as the threshold in onDateSet.
     */
    private int minAgeLimt = 10;
    /**
     * Enabled again each time onCreateDialog builds the dialog.
     */
    private final View view;


    @SuppressLint("ValidFragment")
    public DatePickerFragment(EditText view, String initialData, OtherTextModel labelModel, View button) {
        this.dateField = view;
        this.initialDate = initialData;
        this.labelModel = labelModel;
        this.view = button;
    }



    /**
     * This method get current calendar
     * @param date Date
     * @return Calendar
     */
    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }


    /**
     * This method get difference of year of the birth date
     *
     * @param d1 date1
     * @param d2 date2
     * @return int year
     */
    public static int getDiffYears(Date d1, Date d2) {
        Calendar a = getCalendar(d1);
        Calendar b = getCalendar(d2);
        // Year difference, lowered by one when d1's month and day come later in the year than
        // d2's. Example: same month, d1 on day 20 and d2 on day 19, with 30 years between them,
        // gives 30, then 20 > 19 makes it 29.
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }


    /**
     * This method initialize the object of the date picker
     *
     * @param savedInstanceState saved instance
     * @return dateDialogPicker
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year, month, day;
        String existsDate = dateField.getText().toString().trim();
        DatePickerDialog dateDialogPicker;
        // The field counts as unset when it is blank or still holds initialDate; the picker then
        // opens ten years before today.
        if (existsDate.equals(initialDate) || existsDate == null || existsDate.equals("")) {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            dateDialogPicker = new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme, this, year - minAgeLimt, month, day);
        } else {
            // Expects year-month-day text: "Y-05-20" gives year Y, month 4 (the picker counts
            // months from 0) and day 20. With only two parts the day is 0, and a non-numeric part
            // throws NumberFormatException.
            String[] existDate = existsDate.split("-"); //year-month-day
            year = Integer.parseInt(existDate[0]);
            month = Integer.parseInt(existDate[1]) - 1;
            day = 0;
            if (existDate.length > 2) {
                day = Integer.parseInt(existDate[2]);
            }
            dateDialogPicker = new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme, this, year, month, day);
        }

        int maxY = c.get(Calendar.YEAR);
        int maxM = c.get(Calendar.MONTH);
        int maxD = c.get(Calendar.DAY_OF_MONTH);
        // Latest allowed date: today's month and day, minAgeLimt years back. It is built as text
        // and parsed to midnight in the default time zone, so month index 2 and day 7 give "<year
        // - 10>-3-7".
        String maxDate = (maxY - minAgeLimt) + "-" + (maxM + 1) + "-" + maxD;
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(maxDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateDialogPicker.getDatePicker().setMaxDate(date.getTime());
        view.setEnabled(true);
        return dateDialogPicker;

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        String m = "";
        // DatePicker months run from 0, so 1 is added before padding; month 0 and day 5 become
        // "01" and "05".
        if((month + 1) < 10){
            m = "0" +(month + 1);
        } else {
            m =""+ (month + 1);
        }
        String d = "";
        if(day < 10){
            d = "0" + day;
        } else {
            d = ""+day;
        }

        // Do something with the date chosen by the user
        Date dateRemember = null;
        long diffInMilliSec = 0;
        int diffInDays = 0;
        int diffInMonth = 0;
        float diffInYears = 0;

        // Unpadded text is enough here, because SimpleDateFormat parsing accepts one-digit months
        // and days.
        String initialDateSt = year+"-"+(month+1)+"-"+day;

        try {
            dateRemember = new SimpleDateFormat("yyyy-MM-dd").parse(initialDateSt);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //diff in milisec
        Date currentDate = new Date();
        diffInMilliSec = currentDate.getTime() - dateRemember.getTime();
        // Age is estimated from whole days, 30-day months and 12-month years. A day 3652 days back
        // gives 121 months and about 10.08 years, which passes the check. Passing needs at least
        // 121 months, that is 3630 days.
        diffInDays = (int)(diffInMilliSec / (1000 *60*60*24));
        diffInMonth = diffInDays / 30;
        diffInYears = diffInMonth / 12f;


        if (diffInYears > minAgeLimt) {
            dateField.setText(year + "-" + m + "-" + d);
        } else {
            Utils.showAleartDialogSubmit(getActivity(), labelModel.getDateOfBirthGreater());
        }
    }
}
