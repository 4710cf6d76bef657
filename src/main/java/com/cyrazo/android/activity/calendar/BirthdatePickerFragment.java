/*
 * Carries the initial date in fragment arguments and the two listeners in plain fields. When the
 * fragment creates its dialog, it builds a DatePickerDialog from them.
 */
package com.cyrazo.android.activity.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.contacts.datepicker.DatePickerDialog;

/**
 * Dialog fragment that asks for a birth date, where the year may be left out (the picker then
 * reports DatePicker.NO_YEAR). The date set listener hears the chosen date; the dismiss listener
 * hears every close, whether a date was set or not.
 */
public class BirthdatePickerFragment extends DialogFragment {

    private static final String TAG = "BirthdatePickerFragment";
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";

    private DatePickerDialog.OnDateSetListener mDateSetListener;
    private DialogInterface.OnDismissListener mDismissListener;

    public static void showDatePicker(Activity activity, int year, int month, int monthDay,
                                      DatePickerDialog.OnDateSetListener dateSetListener,
                                      DialogInterface.OnDismissListener dismissListener) {
        BirthdatePickerFragment fragment = new BirthdatePickerFragment();
        // Year, month and day go into the arguments, which the framework keeps when it recreates
        // the fragment. The listener fields are not kept, so they are null on a recreated
        // instance.
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, month);
        args.putInt(KEY_DAY, monthDay);
        fragment.setArguments(args);
        fragment.mDateSetListener = dateSetListener;
        fragment.mDismissListener = dismissListener;
        // Shown through the platform fragment manager, under TAG.
        fragment.show(activity.getFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The date is read from the arguments, so a recreated fragment shows the same initial
        // date.
        return new DatePickerDialog(getActivity(), mDateSetListener, args.getInt(KEY_YEAR),
                args.getInt(KEY_MONTH), args.getInt(KEY_DAY), true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Null-checked because the listener is optional and is lost when the fragment is
        // recreated.
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }
}
