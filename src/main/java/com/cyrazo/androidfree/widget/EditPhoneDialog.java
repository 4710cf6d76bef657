package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.model.AccountPhoneNumber;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * A Generic dialog that can be used to edit member fields of an {@link AccountPhoneNumber}. 
 * This class uses reflection to set the member field values. You just need to specify 
 * label values, and the setters of the fields you want to edit in an 
 * {@link AccountPhoneNumber}. 
 * 
 */
public class EditPhoneDialog extends EditTextDialog {
    private AccountPhoneNumber mNumber;
    
    /**
     * Calls the {@link EditTextDialog} constructor with a null model.
     * 
     * @param activity activity where this dialog is displayed
     * @param id id where this dialog should be registered with
     * @param resId layout id for the dialog's root view
     * @param scrollView scroll view that contains the rest of the activity's views that should
     *                   scroll
     * @param controls view group for the activity's rendered controls
     * @param number phone number to modify when edits are saved
     * @param setters setter methods to save the edits to the phone number
     * @param analyticsBase base to use for the analytics tag when logging analytics data
     */
    public EditPhoneDialog(Activity activity, int id, int resId, ScrollView scrollView, 
                    ViewGroup controls, AccountPhoneNumber number, List<Method> setters,
                    String analyticsBase) {
        super(activity, id, resId, scrollView, controls, null, setters, analyticsBase);
        mNumber = number;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean validate() {
        //phone fields only have 1 setter.
        boolean inputValid = true;
        // This dialog uses only the first edit field, which matches a single setter.
        EditText edit = mEdits.get(0);
        String edited = edit.getText().toString().trim();
        // The digit count ignores separators such as spaces, dashes and parentheses. For example,
        // "(555) 123-4567" has 10 digits and passes.
        String number = edited.replaceAll("\\D", "");
        // a non-empty entry must contain exactly 10 digits
        if(StringUtils.isNullOrEmpty(edited) || number.length() ==10)  {
            inputValid = true;
        } else {
            // An entry that fails validation shows dialog 204 and keeps the edit open.
            getActivity().showDialog(204);
            inputValid = false;
        }
        return inputValid;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void closeEdit(boolean save) {
        for (int i = 0; i < mDisplays.size(); i++) {
            TextView view = mDisplays.get(i);
            EditText edit = mEdits.get(i);

            if (save) {
                String edited = edit.getText().toString().trim();
                // The setter is called only when the trimmed text differs from what is shown, so
                // an unchanged save leaves the number untouched.
                if (!edited.equals(view.getText())) {
                    view.setText(edited);
                    if (null != mNumber) {
                        try {
                            // Each setter is called reflectively with one String. A failure is
                            // logged, but the display has already been updated by then.
                            mSetters.get(i).invoke(mNumber, edited);
                        } catch (IllegalArgumentException e) {
                            LogUtils.log("edit_text", "unable to set data", e);
                        } catch (IllegalAccessException e) {
                            LogUtils.log("edit_text", "unable to set data", e);
                        } catch (InvocationTargetException e) {
                            LogUtils.log("edit_text", "unable to set data", e);
                        }
                    }
                }
            } else {
                // discard the edit by restoring the displayed text
                edit.setText(view.getText().toString().trim());
            }
        }
        if (null != mImm) {
            // The keyboard is hidden through the first edit's window, on both save and cancel.
            mImm.hideSoftInputFromWindow(mEdits.get(0).getWindowToken(), 0);
        }
        super.closeEdit(save);
    }
}
