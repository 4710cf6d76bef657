/*
 * Builds a dialog of paired labels and text fields that edit values shown elsewhere as display
 * text views. setupViews collects the dialog's labels and edits, and the display views and their
 * labels, by matching string view tags. Position in each list links the entries, so the i-th
 * display, edit, label and setter belong to the same field. Opening from a display or a display
 * label focuses its edit and raises the keyboard after a short delay. Closing either copies the
 * trimmed edits into the displays and setters or resets the edits from the displays. setupViews
 * must run before setupListeners, onShow or closeEdit, since they read the lists it creates.
 */
package com.cyrazo.android.widget;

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

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.data.model.Model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A dialog with any number of labeled text fields.
 */
public class EditTextDialog extends EditDialog {
    /**
     * View tag values matched in setupViews. Tags are cast to String, so any tagged child of these
     * containers must carry a String tag.
     */
    private static final String TEXT_DIALOG_LABEL = "text_dialog_label";
    private static final String TEXT_DIALOG_EDIT = "text_dialog_edit";
    private static final String TEXT_DIALOG_DISPLAY = "text_dialog_display";
    private static final String TEXT_DIALOG_DISPLAY_LABEL = "text_dialog_display_label";

    List<TextView> mDisplays;
    protected List<EditText> mEdits;

    private List<TextView> mLabels;
    private List<View> mDisplayLabels;

    // Note that the setters may be null
    Model.TextFieldSetter[] mSetters;

    /**
     * Set from the delayed task in onShow, so it stays null until the dialog has been shown once;
     * closeEdit skips hiding the keyboard while it is null.
     */
    InputMethodManager mImm;

    public EditTextDialog(Activity activity, int messageId, int layout, ScrollView scroller,
                          ViewGroup root, Model.TextFieldSetter[] setters) {
        super(activity, messageId, layout, scroller, root);
        mSetters = setters;
    }

    @Override
    protected void setupViews(int displayMode) {
        super.setupViews(displayMode);

        // setup dialog
        mEdits = new ArrayList<EditText>();
        // The lists are rebuilt on every call, so views found earlier are dropped; children are
        // collected in their layout order, which fixes each field's index.
        mLabels = new ArrayList<TextView>();
        ViewGroup detailsDialogButtons = findViewById(R.id.edit_dialog);
        int numViews = detailsDialogButtons.getChildCount();
        for (int i = 0; i < numViews; i++ ) {
            View subView = detailsDialogButtons.getChildAt(i);
            String tag = (String) subView.getTag();
            if (tag != null) {
                if (tag.equals(TEXT_DIALOG_LABEL)) {
                    // Labels get the high-contrast color from the client configuration before
                    // being kept.
                    ClientConfigurationProvider provider = ClientConfigurationProvider.getInstance(getContext());
                    provider.applyHighContrastColor(subView);
                    mLabels.add((TextView) subView);
                }
                else if (tag.equals(TEXT_DIALOG_EDIT)) {
                    mEdits.add((EditText) subView);
                }
            }
        }

        // setup display
        mDisplays = new ArrayList<TextView>();
        mDisplayLabels = new ArrayList<View>();
        numViews = getDisplayViewsChildCount();
        for (int i = 0; i < numViews; i++) {
            View subView = getDisplayViewsChildAt(i);
            String tag = (String) subView.getTag();
            // Both checks are null-safe: the display check tests for null first, and the label
            // check calls equals on the constant, so untagged views are skipped.
            if (tag != null && tag.equals(TEXT_DIALOG_DISPLAY)) {
                mDisplays.add((TextView) subView);
            }
            else if (TEXT_DIALOG_DISPLAY_LABEL.equals(tag)) {
                mDisplayLabels.add(subView);
            }
        }
    }

    public void setText(String str) {
        setText(0, str);
    }

    /**
     * Trims non-null text and writes it to both the display and the edit at index, keeping them
     * equal; null is passed through untrimmed. The index must exist in both lists.
     */
    public void setText(int index, String str) {
        if (str != null) {
            str = str.trim();
        }
        mDisplays.get(index).setText(str);
        mEdits.get(index).setText(str);
    }

    /**
     * Reads the display, not the edit, so it reflects the last saved value.
     */
    private String getText(int i) {
        return mDisplays.get(i).getText().toString().trim();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Label i focuses edit i, so there must be at least as many edits as labels.
        for (int i = 0; i < mLabels.size(); i++) {
            TextView label = mLabels.get(i);
            final EditText edit = mEdits.get(i);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // move focus to the matching edit
                    edit.requestFocus();
                }
            });
        }
    }

    /**
     * Hands the base class the display views and display labels, the views onShow looks up when it
     * receives openThis.
     */
    @Override
    protected List<? extends View> getListenerTargets() {
        List<View> res = new LinkedList<View>();
        res.addAll(mDisplays);
        res.addAll(mDisplayLabels);
        return res;
    }

    @Override
    protected boolean onShow(View openThis) {
        // Finds the field for the opened view by its position among the displays, else among the
        // display labels; a null or unknown view gives -1. For example, the second display label
        // gives index 1 and focuses the second edit, while -1 or an index past the last edit falls
        // back to the first edit.
        int index = mDisplays.indexOf(openThis);
        if (index < 0) {
            index = mDisplayLabels.indexOf(openThis);
        }
        final EditText edit;
        if (index > -1 && index < mEdits.size()) {
            mEdits.get(index).requestFocus();
            edit = mEdits.get(index);
        }
        else {
            mEdits.get(0).requestFocus();
            edit = mEdits.get(0);
        }
        // Runs 100 ms later. It sends a synthetic down and up tap at (0, 0) to the chosen edit,
        // moves the cursor to the end of its text, then requests the soft keyboard.
        edit.postDelayed(new Runnable() {
            public void run() {
                long eventTime = SystemClock.uptimeMillis();

                // simulate a tap on the edit box
                MotionEvent myMotionEvent = MotionEvent.obtain(eventTime, eventTime,
                        MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
                edit.dispatchTouchEvent(myMotionEvent);
                myMotionEvent = MotionEvent.obtain(eventTime + 1, eventTime + 1,
                        MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                edit.dispatchTouchEvent(myMotionEvent);

                edit.setSelection(edit.getText().length(), edit.getText().length());
                mImm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mImm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
        return true;
    }

    /**
     * Closes the dialog. If save is true, the edited text is shown in the displays and passed
     * to the setters; otherwise the edits are reset to the displayed text.
     */
    @Override
    protected void closeEdit(boolean save) {
        // Walks the displays, reading the edit at the same index. With save, the trimmed edit text
        // replaces the display text only when it differs. Only then is the setter at that index
        // called, and only if the array exists, is long enough and holds a non-null entry. Without
        // save, the edit is reset to the trimmed display text.
        for (int i = 0; i < mDisplays.size(); i++) {
            TextView display = mDisplays.get(i);
            EditText editText = mEdits.get(i);

            if (save) {
                String text = editText.getText().toString().trim();

                if (!text.equals(display.getText())) {
                    display.setText(text);

                    // setters are optional
                    if (mSetters != null && mSetters.length > i) {

                        Model.TextFieldSetter setter = mSetters[i];

                        if (setter != null) {
                            setter.setData(text);
                        }
                    }
                }
            }
            else {
                editText.setText(display.getText().toString().trim());
            }
        }
        if (mImm != null) {
            // Hides the keyboard using the first edit's window token.
            mImm.hideSoftInputFromWindow(mEdits.get(0).getWindowToken(), 0);
        }
        super.closeEdit(save);
    }

    // see if any field has text
    public boolean hasText() {
        // Checks the trimmed display text of each index, up to the number of edits. Returns true
        // at the first non-empty one, and false when all are empty or there are no edits.
        for (int i = 0; i < mEdits.size(); i++) {
            if (!getText(i).equals("")) {
                return true;
            }
        }
        return false;
    }
}
