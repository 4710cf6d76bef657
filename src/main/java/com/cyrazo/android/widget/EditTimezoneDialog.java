/*
 * Lets the user pick the account's timezone from an accordion list built from two parallel
 * string-array resources, one of ids and one of labels, indexed alike. The constructor finds the
 * current timezone's index. onShow lists the options, tracks the choice in mSelectedOption and
 * shows its label inside the dialog. closeEdit with save writes the chosen id to the account info
 * and its label to the settings screen. The selected index survives state saving, and restoring it
 * reopens the accordion.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.kotlin.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Accordion dialog to edit the timezone of the account info.
 */
public class EditTimezoneDialog extends EditDialog {

    /**
     * Wraps one index into the two arrays. toString returns the label, so the option shows as its
     * label wherever it is turned into text, and getId gives the matching id.
     */
    private class TimezoneOption {
        private final int mIndex;

        private TimezoneOption(int index) {
            mIndex = index;
        }

        @Override
        public String toString() {
            return mTimezoneLabels[mIndex];
        }

        private String getId() {
            return mTimezoneIds[mIndex];
        }
    }

    private final AccountInfo mAccountInfo;
    /**
     * Both arrays must have the same length and order, since one index reads both.
     */
    private final String[] mTimezoneIds;
    private final String[] mTimezoneLabels;
    private final List<TimezoneOption> mOptions;

    private int mSelectedOption;
    private static final String STATE_SELECTED_OPTION = "selectedOption";
    private TextView mTimezoneDisplay;
    private TextView mTimezoneDialogDisplay;

    public EditTimezoneDialog(Activity activity, int messageId, ViewGroup root, AccountInfo accountInfo) {
        super(activity, messageId, R.layout.edit_timezone, null, root);

        mAccountInfo = accountInfo;

        mTimezoneIds = getResources().getStringArray(R.array.time_zone_ids);
        mTimezoneLabels = getResources().getStringArray(R.array.time_zone_labels);

        mOptions = new ArrayList<TimezoneOption>();
        for (int i = 0; i < mTimezoneIds.length; i++) {
            mOptions.add(new TimezoneOption(i));
        }

        String timezone = mAccountInfo.getTimezone();
        // Defaults to the first option when no id equals the account's timezone, including when
        // that timezone is null.
        mSelectedOption = 0;
        for (int i = 0; i < mTimezoneIds.length; i++) {
            String id = mTimezoneIds[i];
            if (id.equals(timezone)) {
                mSelectedOption = i;
                break;
            }
        }
        setupListeners();
    }

    @Override
    protected void setupViews(int displayMode) {
        super.setupViews(displayMode);
        // The same view id is looked up twice: once among the display views shown on the settings
        // screen and once in the dialog's own layout.
        mTimezoneDisplay = (TextView) findDisplayViewById(R.id.view_time_zone);
        mTimezoneDialogDisplay = findViewById(R.id.view_time_zone);
    }

    @Override
    protected boolean onShow(View openThis) {
        // openThis is ignored, so a null argument, as passed on restore, works. Each pick stores
        // the index and refreshes only the in-dialog label; the account is changed only by
        // closeEdit.
        showAccordionOptions(mOptions, mSelectedOption, false, new EditDialog.OnOptionSelectedListener() {
            @Override
            public boolean onOptionSelected(int optionIndex) {
                mSelectedOption = optionIndex;
                updateTimezoneDisplay();
                return false;
            }
        });
        updateTimezoneDisplay();
        return true;
    }

    private void updateTimezoneDisplay() {
        String label = mTimezoneLabels[mSelectedOption];
        mTimezoneDialogDisplay.setText(label);
    }

    // Shows the selected timezone label on the settings screen
    public void updateSettingScreenDisplay() {
        String label = mTimezoneLabels[mSelectedOption];
        mTimezoneDisplay.setText(label);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putInt(STATE_SELECTED_OPTION, mSelectedOption);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // A missing key reads as 0, the first option. Listeners are then re-attached and the
        // accordion is reopened with the restored choice.
        mSelectedOption = state.getInt(STATE_SELECTED_OPTION);
        setupListeners();
        onShow(null);
    }

    @Override
    protected void closeEdit(boolean save) {
        if (save) {
            // Store the selected timezone in the account info and show its label
            TimezoneOption option = mOptions.get(mSelectedOption);
            // Only a saved close writes the account. mSelectedOption must be a valid index into
            // the options.
            mAccountInfo.setTimezone(option.getId());
            String label = mTimezoneLabels[mSelectedOption];
            mTimezoneDisplay.setText(label);
        }
        super.closeEdit(save);
    }
}
