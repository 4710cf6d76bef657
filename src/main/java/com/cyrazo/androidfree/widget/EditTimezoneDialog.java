/*
 * Lets the user pick a household time zone from two resource arrays, ids and labels, whose orders
 * must match. The constructor wraps each index in a TimezoneOption for the accordion list and
 * preselects the index whose id equals the household's current zone, or 0. A pick changes only
 * mSelectedOption and the in-dialog label. A saved close writes the id to the household and the
 * label to the display panel.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.model.Household;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the working dialog for viewing/editing timezone.
 *
 */
public class EditTimezoneDialog extends EditDialog {

    private Household mHousehold = null;
    private TextView mTimezoneDisplay;
    private TextView mTimezoneDialogDisplay;
    /**
     * Assumed to be as long as mTimezoneLabels, since both are read with the same index.
     */
    private String[] mTimezoneIds;
    private String[] mTimezoneLabels;
    private List<TimezoneOption> mOptions;
    private int mSelectedOption;

    public EditTimezoneDialog(Activity activity, int dialogId, ScrollView scrollView, RelativeLayout displayViews,
                              Household household)
    {
        super(activity, dialogId, R.layout.edit_timezone, scrollView, displayViews);

        mHousehold = household;
        mTimezoneIds = getResources().getStringArray(R.array.time_zone_ids);
        mTimezoneLabels = getResources().getStringArray(R.array.time_zone_labels);

        mOptions = new ArrayList<TimezoneOption>();
        for (int i = 0; i < mTimezoneIds.length; i++) {
            mOptions.add(new TimezoneOption(i));
        }

        String timeZone = getHousehold().getTimeZone();
        // If no id matches, including a null household zone, the first entry is preselected.
        mSelectedOption = 0;
        for (int i = 0; i < mTimezoneIds.length; i++) {
            if (mTimezoneIds[i].equals(timeZone)) {
                mSelectedOption = i;
                break;
            }
        }

        setupListeners();
    }

    private Household getHousehold() {
        return mHousehold;
    }

    @Override
    protected void setupViews(int layoutId) {
        super.setupViews(layoutId);
        mTimezoneDisplay = (TextView) findDisplayViewById(R.id.view_time_zone);
        mTimezoneDialogDisplay = (TextView) findViewById(R.id.view_time_zone);
    }

    @Override
    protected void onShow(View source) {
        showAccordionOptions(mOptions, mSelectedOption, false, new OnOptionSelectedListener() {
            @Override
            public boolean onOptionSelected(int item) {
                mSelectedOption = item;
                updateTimezoneDisplay();
                return false;
            }
        });

        updateTimezoneDisplay();
    }

    private void updateTimezoneDisplay() {
        // Reads the label array directly with the selected index.
        String display = mTimezoneLabels[mSelectedOption];
        mTimezoneDialogDisplay.setText(display);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle ret = super.onSaveInstanceState();
        ret.putInt(STATE_SELECTED_OPTION, mSelectedOption);
        return ret;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads back as 0, the first zone.
        mSelectedOption = savedInstanceState.getInt(STATE_SELECTED_OPTION);
        setupListeners();
        // The null source is fine because onShow here never reads it.
        onShow(null);
    }

    @Override
    protected void closeEdit(boolean save) {
        if (save) {
            TimezoneOption opt = mOptions.get(mSelectedOption);
            getHousehold().setTimeZone(opt.getId());
            String display = mTimezoneLabels[mSelectedOption];
            mTimezoneDisplay.setText(display);
        }
        super.closeEdit(save);
    }

    private static final String STATE_SELECTED_OPTION = "selectedOption";

    private class TimezoneOption {

        private int mIndex;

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
}
