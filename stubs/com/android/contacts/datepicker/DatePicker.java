// Stand-in for the date picker of the Android contacts app (com.android.contacts.datepicker), which
// no registry serves: the platform date spinners plus a check box that leaves the year out, and the
// year value that means "no year".
package com.android.contacts.datepicker;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyrazo.android.R;

public class DatePicker extends FrameLayout {

    /** The year value of a date that has no year. */
    public static int NO_YEAR = 0;

    private final android.widget.DatePicker mPicker;
    private final CheckBox mYearToggle;

    /**
     * This package-private constructor is the only one. The contacts app's picker has the usual
     * public view constructors, but this one cannot be inflated from a layout.
     */
    DatePicker(Context context, int year, int monthOfYear, int dayOfMonth, boolean yearOptional) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        mPicker = new android.widget.DatePicker(context);
        mPicker.setCalendarViewShown(false);
        boolean hasYear = year != NO_YEAR;
        mPicker.updateDate(hasYear ? year : java.util.Calendar.getInstance().get(java.util.Calendar.YEAR),
                monthOfYear, dayOfMonth);
        column.addView(mPicker);
        mYearToggle = new CheckBox(context);
        mYearToggle.setText(R.string.contacts_datepicker_include_year);
        mYearToggle.setChecked(hasYear);
        mYearToggle.setVisibility(yearOptional ? VISIBLE : GONE);
        column.addView(mYearToggle);
        addView(column);
    }

    /** The picked year, or NO_YEAR when the year is left out. */
    int getPickedYear() {
        return mYearToggle.getVisibility() == VISIBLE && !mYearToggle.isChecked() ? NO_YEAR : mPicker.getYear();
    }

    int getPickedMonth() {
        return mPicker.getMonth();
    }

    int getPickedDayOfMonth() {
        return mPicker.getDayOfMonth();
    }
}
