package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.cyrazo.androidfree.R;

/**
 * Adds a middle neutral button; uses the layouts without minimum widths, presumably so three
 * buttons fit.
 */
public class CoziAlertWithNeutral extends CoziAlertDialog {

    AlertButtonHandler mOnNeutralHandler = null;
    
    public CoziAlertWithNeutral(Context context, boolean hasCancel, boolean hideTitleIcon) {
        super(context, hasCancel, hideTitleIcon, R.layout.alert_dialog_no_min_widths, R.layout.alert_dialog_gray_no_min_widths);

        // Both layouts passed to the superclass must contain alert_neutral, or this lookup returns
        // null.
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
        // As with OK and Cancel, the handler runs first, then the dialog closes even with no
        // handler set.
        if (this.mOnNeutralHandler != null) {
            mOnNeutralHandler.onButtonClick();
        }
        dismiss();
    }

    /**
     * Set the click handler for the neutral button.
     * If you don't pass in a {@link AlertButtonHandler} then the dialog will simply be dismissed
     * 
     * @param handler to be called if the neutral button is clicked
     */
    public void setNeutralHandler(AlertButtonHandler handler){
        this.mOnNeutralHandler = handler;
    }

    /**
     * Sets the text of the middle (neutral) button
     * 
     * @param res the resource id of the string to use for the neutral button
     */
    public void setNeutralButtonText(int res) {
        Button neutralButton = (Button) findViewById(R.id.alert_neutral);
        neutralButton.setText(this.getContext().getString(res));
    }

}
