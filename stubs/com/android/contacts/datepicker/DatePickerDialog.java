// Stand-in for the date picker dialog of the Android contacts app (com.android.contacts.datepicker),
// which no registry serves: an alert dialog around the stand-in DatePicker whose OK button reports
// the date (year NO_YEAR when it is left out) to the listener.
package com.android.contacts.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DatePickerDialog extends AlertDialog {

    /** Hears the date set with the dialog's OK button; monthOfYear counts from 0. */
    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Unlike the contacts app's dialog, the title does not follow the picked date, and the date is
     * not saved with the instance state.
     */
    public DatePickerDialog(Context context, final OnDateSetListener callBack, int year, int monthOfYear,
                            int dayOfMonth, boolean yearOptional) {
        super(context);
        final DatePicker picker = new DatePicker(context, year, monthOfYear, dayOfMonth, yearOptional);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callBack != null) {
                    callBack.onDateSet(picker, picker.getPickedYear(), picker.getPickedMonth(),
                            picker.getPickedDayOfMonth());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }
}
