/*
 * showAlertDialog builds the fragment, puts the title and message string ids in its arguments and
 * shows it under the tag. onCreateDialog later reads those arguments to build the dialog, whose OK
 * button calls the listener.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cyrazo.android.R;

/**
 * A short alert shown as a dialog fragment under a tag: a message with an OK button and an
 * optional title (NO_TITLE for none). The listener hears the OK button.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Resource ids are never 0, so 0 is free to mean no title; a missing title argument also reads
     * as 0.
     */
    public static final int NO_TITLE = 0;

    /** MESSAGE: a message the user acknowledges with OK. */
    public enum DialogType {
        MESSAGE
    }

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";

    private DialogInterface.OnClickListener mListener;

    public static void showAlertDialog(Activity activity, DialogType type, int titleId, int messageId, String tag,
                                       DialogInterface.OnClickListener listener) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, titleId);
        args.putInt(KEY_MESSAGE, messageId);
        fragment.setArguments(args);
        // The listener is set before show, so it is already in place when onCreateDialog runs.
        fragment.mListener = listener;
        fragment.show(activity.getFragmentManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getInt(KEY_MESSAGE))
                .setPositiveButton(R.string.button_ok, mListener);
        int titleId = getArguments().getInt(KEY_TITLE);
        if (titleId != NO_TITLE) {
            builder.setTitle(titleId);
        }
        return builder.create();
    }
}
