/*
 * Lets the user pick a phone number's carrier from a list. The constructor wraps each Carrier in a
 * CarrierOption and preselects the one whose id matches the number's carrier id. onShow lists the
 * options and tracks the choice in mSelectedOption, which instance state also saves and restores.
 * closeEdit(true) writes the chosen id into the number and the outer display. closeEdit(false)
 * sets the choice back to the number's stored carrier.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.model.AccountPhoneNumber;
import com.cyrazo.androidfree.model.CarrierInformation.Carrier;

import java.util.ArrayList;
import java.util.List;

public class EditPhoneCarrierDialog extends EditDialog {
    private static final String STATE_SELECTED_OPTION = "selectedOption";
    
    private TextView mCarrierDisplay;
    private TextView mCarrierDialogDisplay;
    
    private int mSelectedOption;
    
    AccountPhoneNumber mNumber;
    List<Carrier> mCarriers;

    private List<CarrierOption> mOptions;
    
    public EditPhoneCarrierDialog(Activity activity, int id, ScrollView scrollView,
            RelativeLayout controls, AccountPhoneNumber number, List<Carrier> carriers) {
        super(activity, id, R.layout.edit_carrier, scrollView, controls, null);
        
        mNumber = number;
        mCarriers = carriers;
        mOptions = new ArrayList<CarrierOption>();
        // Index 0 is the default when no carrier id matches the number's; if several match, the
        // last one wins.
        mSelectedOption = 0;
        int i = 0;
        for (Carrier carrier :  mCarriers) {
            mOptions.add(new CarrierOption(carrier));
            if(carrier.getCarrierId().equals(mNumber.getCarrierId())) {
                mSelectedOption = i;
            }
            i++;
        }
        
        setupListeners();
    }   
    
    @Override
    protected void setupViews(int layoutId) {
        super.setupViews(layoutId);
        
        // The same id is looked up twice: mCarrierDisplay shows the saved carrier and is updated
        // only on save, while mCarrierDialogDisplay shows the choice being edited.
        mCarrierDisplay = (TextView) findDisplayViewById(R.id.view_carrier);
        mCarrierDialogDisplay = (TextView)findViewById(R.id.view_carrier);        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onShow() {
        showAccordionOptions(mOptions, mSelectedOption, false,
                        new OnOptionSelectedListener() {
                    public boolean onOptionSelected(int item) {
                        // Only the in-dialog text follows the selection; mNumber is not changed
                        // until closeEdit(true).
                        mSelectedOption = item;
                        updateTimezoneDisplay();
                        return false;
                    }
        });
        updateTimezoneDisplay();
    }

    private void updateTimezoneDisplay() {
        String displayText = mOptions.get(mSelectedOption).toString();
        mCarrierDialogDisplay.setText(displayText);
    }
    
    @Override
    public Bundle onSaveInstanceState() {
        Bundle ret = super.onSaveInstanceState();
        ret.putInt(STATE_SELECTED_OPTION, mSelectedOption);
        return ret;
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState ) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored index replaces the one chosen in the constructor, so an unsaved selection
        // survives recreation.
        mSelectedOption = savedInstanceState.getInt(STATE_SELECTED_OPTION);
        setupListeners();
        updateTimezoneDisplay();
    }
    
    @Override
    protected void closeEdit(boolean save) {
        if(save) {
            CarrierOption opt = mOptions.get(mSelectedOption);
            mNumber.setCarrierId(opt.getId());
            String displayText = opt.toString();
            mCarrierDisplay.setText(displayText);
        } else {
            // Cancelling recomputes the index from the number's stored carrier id, so the next
            // onShow starts there; for example, if option 2 holds that id, the index becomes 2.
            mSelectedOption = 0;
            for (int i = 0; i < mOptions.size(); i++) {
                if(mOptions.get(i).getId().equals(mNumber.getCarrierId())) {
                    mSelectedOption = i;
                }
            }
        }
        super.closeEdit(save);
    }
    
    /**
     * toString returns the carrier's name, which becomes the text shown for each option and in
     * both displays.
     */
    private class CarrierOption {
        private Carrier mCarrier;
        
        private CarrierOption(Carrier carrier) {
            mCarrier = carrier;
        }

        @Override
        public String toString() {
            return mCarrier.getName();
        }
        
        private String getId() {
            return mCarrier.getCarrierId();
        }
    }
}
