package com.cyrazo.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.cyrazo.android.R;

public class CoziAlertWithNeutral extends CoziAlertDialog {



    AlertButtonHandler mOnNeutralHandler = null;

    /**
     * Custom alert dialog with an additional neutral button.
     * @param context Context
     * @param enableCancel Allow cancel (show the Cancel button.  Allow cancel on back button)
     * @param hideTitleDrawables Clear the icon by the title
     */
    public CoziAlertWithNeutral(Context context, boolean enableCancel, boolean hideTitleDrawables) {
        // The layouts without minimum widths are passed in so that three buttons fit side by side.
        // They must contain alert_neutral.
        super(context, enableCancel, hideTitleDrawables, R.layout.alert_dialog_no_min_widths, R.layout.alert_dialog_gray_no_min_widths);

        View neutralButton = findViewById(R.id.alert_neutral);
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissNeutral();
            }
        });
    }

    private void dismissNeutral() {
        if (mOnNeutralHandler != null) {
            mOnNeutralHandler.onButtonClick();
        }

        dismiss();
    }

    public void setNeutralHandler(AlertButtonHandler handler) {
        mOnNeutralHandler = handler;
    }

    /**
     * Unlike the Ok and Cancel text setters, this does not update the content description.
     */
    public void setNeutralButtonText(int stringResource) {
        Button b = ((Button)findViewById(R.id.alert_neutral));
        b.setText(getContext().getString(stringResource));
    }
}
