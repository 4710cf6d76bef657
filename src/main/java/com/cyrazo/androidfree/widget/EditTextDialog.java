/*
 * Pairs display TextViews in a panel with EditTexts in an edit layout by their position among
 * tagged children, so display i is edited by edit i and label i sits over edit i. Showing the
 * dialog focuses the edit that matches the tapped display or display label. After 100 ms it fakes
 * a tap on that edit and asks for the soft keyboard. A saved close copies the trimmed edit text to
 * the displays and to the setter at the same index, and a cancelled close resets the edits from
 * the displays.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.newmodel.Model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Contains the working dialog for the basic (free text) view/edit dialogs.
 *
 */
public class EditTextDialog extends EditDialog {

    /**
     * Index-aligned with mEdits and mSetters; its order comes from the order of tagged children in
     * the display panel.
     */
    List<TextView> mDisplays;
    private List<TextView> mLabels;
    private List<View> mDisplayLabels;
    protected List<EditText> mEdits;
    /**
     * May be null, shorter than the displays, or hold null entries; those fields are shown but not
     * passed to a setter.
     */
    Model.TextFieldSetter[] mSetters = null;
    /**
     * Assigned only once the keyboard has been requested, so closeEdit hides the keyboard only
     * after that.
     */
    InputMethodManager mImm;
    
    public EditTextDialog(Activity activity, int dialogId, int layoutId, ScrollView scrollView, 
    		ViewGroup displayViews, Model.TextFieldSetter[] setters)
    {
        super(activity, dialogId, layoutId, scrollView, displayViews);
        mSetters = setters;
    }

    @Override
    protected void setupViews(int layoutId) {
        super.setupViews(layoutId);
        
        mEdits = new ArrayList<EditText>();
        mLabels = new ArrayList<TextView>();
        // Find the edit layout views with tags: labels and edits.
        ViewGroup container = (ViewGroup)findViewById(R.id.edit_dialog);
        // Only direct children are scanned, so tagged views nested inside another group are not
        // found.
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            // Tags must be Strings, or this cast throws.
            String tag = (String) view.getTag();
            if (tag != null) {
                if (tag.equals(TEXT_DIALOG_LABEL)) {
                    mLabels.add((TextView) view);
                } else if (tag.equals(TEXT_DIALOG_EDIT)) {
                    mEdits.add((EditText) view);
                }
            }
        }
        
        // Go through the display panel and pick out any with tag of TEXT_DIALOG_DISPLAY
        mDisplays = new ArrayList<TextView>();
        mDisplayLabels = new ArrayList<View>();
        for (int i = 0; i < this.getDisplayViewsChildCount(); i++) {
            View child = getDisplayViewsChildAt(i);
            String tag = (String) child.getTag();
            if (tag != null && tag.equals(TEXT_DIALOG_DISPLAY)) {
                mDisplays.add((TextView) child);
            } else if (TEXT_DIALOG_DISPLAY_LABEL.equals(tag)) {
                mDisplayLabels.add(child);
            }
        }
    }
    
    public void setText(String text) {
        this.setText(0, text);
    }
    
    public void setText(int idx, String text) {
        // Null text is passed on untrimmed.
        if (text != null) {
            text = text.trim();
        }
        mDisplays.get(idx).setText(text);
        mEdits.get(idx).setText(text);
    }
    
    private String getText(int idx) {
        return mDisplays.get(idx).getText().toString().trim();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        
        // Set up edit box interactions.
        for (int i = 0; i < mLabels.size(); i++) {
            final TextView label = mLabels.get(i);
            final EditText edit = mEdits.get(i);
            
            edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {    
                public void onFocusChange(View v, boolean hasFocus) {
                    // The label hides while its edit has focus and comes back when focus leaves.
                    label.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                }
            });
            
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit.requestFocus();
                }
            });
        }
    }

    @Override
    protected List<? extends View> getListenerTargets() {
        LinkedList<View> targets = new LinkedList<View>();
        targets.addAll(mDisplays);
        targets.addAll(mDisplayLabels);
        return targets;
    }

    @Override
    protected void onShow(View source) {
        // Get the index of the display item that was clicked on
        int displayIndex = mDisplays.indexOf(source);
        if(displayIndex<0){
        	// A display label at index i opens edit i, so display labels must be in the same order
        	// as the displays.
        	displayIndex = mDisplayLabels.indexOf(source);
        }

        // Determine which Edit box to show and give it focus.
        final EditText text;
        // An out-of-range index falls back to the first edit, so a third display with only two
        // edits opens edit 0; at least one edit must exist.
        if (displayIndex > -1 && displayIndex < mEdits.size()) {
            text = mEdits.get(displayIndex);
            mEdits.get(displayIndex).requestFocus();
        } else {
            // Set focus to first edit box by default.
            text = mEdits.get(0);
            mEdits.get(0).requestFocus();
        }
        
        // Display the keyboard with edit box having focus.
        text.postDelayed(new Runnable() {
            @Override
            public void run() {
                
                long timeForEvent = SystemClock.uptimeMillis();

                // A down and an up at (0,0), 1 ms apart, act as a tap on the edit.
                text.dispatchTouchEvent(
                MotionEvent.obtain(timeForEvent, timeForEvent, 
                        MotionEvent.ACTION_DOWN, 0, 0, 0));
                text.dispatchTouchEvent(
                MotionEvent.obtain(timeForEvent+1, timeForEvent+1, 
                        MotionEvent.ACTION_UP, 0, 0, 0));
                //put cursor at end of text in the EditText
                text.setSelection(text.getText().length(), text.getText().length());
                mImm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mImm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    @Override
    protected void closeEdit(boolean save) {
        for (int i = 0; i < mDisplays.size(); i++) {       
            TextView view = mDisplays.get(i);
            EditText edit = mEdits.get(i);
            
            if (save) {
                String edited = edit.getText().toString().trim();
                if (!edited.equals(view.getText())) {    
                    view.setText(edited);
                    // A setter is called only where one exists at this index.
                    if(mSetters != null && mSetters.length > i && mSetters[i] != null) {
                        mSetters[i].setData(edited);
                    }
                }
            } else {
                // Cancel reverts each edit to the text its display still shows.
                edit.setText(view.getText().toString().trim());
            }
        }
        if (mImm != null) {
          mImm.hideSoftInputFromWindow(mEdits.get(0).getWindowToken(), 0);
        }
        super.closeEdit(save);
    }

    private static final String TEXT_DIALOG_DISPLAY = "text_dialog_display";
    private static final String TEXT_DIALOG_DISPLAY_LABEL = "text_dialog_display_label";
    private static final String TEXT_DIALOG_LABEL = "text_dialog_label";
    private static final String TEXT_DIALOG_EDIT = "text_dialog_edit";

    public boolean hasText() {
        // Returns true as soon as one field's displayed text is non-blank after trimming.
        for (int i = 0; i < mEdits.size(); i++) {
            if (!getText(i).equals("")) {
                return true;
            }
        }
        return false;
    }
}
