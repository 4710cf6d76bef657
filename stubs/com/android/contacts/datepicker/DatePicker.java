// Stand-in for the date picker of the Android contacts app (com.android.contacts.datepicker), which
// no registry serves: only the member the app reads, the year value that means "no year".
package com.android.contacts.datepicker;

public class DatePicker {

    /** The year value of a date that has no year. */
    public static int NO_YEAR = 0;
}
