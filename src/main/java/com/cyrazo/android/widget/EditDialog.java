/*
 * Base dialog that edits one field shown in an outer display view. The constructor records the
 * activity (which must be a CoziBaseActivity), the dialog id and the display wrapper. It then
 * calls setupViews, makes the dialog non-cancelable and wires listeners. A tap on the display, or
 * an Enter or DPAD-center key-up, runs performShow, which can refuse editing offline, redirect to
 * another dialog or let onShow veto before asking the activity to show this dialog by id. Done and
 * Back both go through closeAndDismiss(true), which validates, calls closeEdit and dismisses, and
 * an optional accordion lists choices inside the dialog.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.util.AlertUtils;
import com.cyrazo.android.util.CoziIOUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class for containing the common functionality for edit dialog boxes
 *
 * 
 */
public abstract class EditDialog extends Dialog {
	private final int mDialogId;
	private final ViewGroup mDisplayViews;
	protected CoziBaseActivity mActivity;
	/**
	 * Option views currently shown by showAccordionOptions, in display order;
	 * clearAccordionOptions empties it.
	 */
	private final List<TextView> mAccordionOptions;

	public interface OnCloseEditListener {
		void onCloseEdit(EditDialog dialog);
	}

	public interface OnOptionSelectedListener {
		boolean onOptionSelected(int which);
	}

	public EditDialog(Activity activity, int dialogId, int dialogLayoutId, ScrollView scrollView, ViewGroup displayWrapper) {
		// Theme 0 selects the default dialog theme.
		super(activity, 0);

		// Setup attributes
		mActivity = (CoziBaseActivity)activity;
		mDialogId = dialogId;
		// Assigned before setupViews so subclasses can call findDisplayViewById from their
		// setupViews.
		mDisplayViews = displayWrapper;

		// Setup views
		setupViews(dialogLayoutId);

		// Cannot just press back to lose changes
		setCancelable(false);

		// Setup listeners
		setupListeners();

		// This list is created after setupViews and setupListeners, so neither may call
		// showAccordionOptions or clearAccordionOptions during construction.
		mAccordionOptions = new ArrayList<TextView>();

		setupCobrand();
	}

	protected void setupCobrand() {
	    // do nothing.  For cobrand use only.
	}

	@Override
	public void onBackPressed() {
		// Back saves and closes the same way Done does; the default back handling is replaced
		// here.
		closeAndDismiss(true);
	}

	public CoziBaseActivity getActivity() {
		return mActivity;
	}

	protected void setDisplayViewsVisibility(int visibility) {
		mDisplayViews.setVisibility(visibility);
	}

	protected void setupViews(int dialogLayoutId) {
		// Setup the dialog
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(dialogLayoutId);
	}

	protected ViewGroup getDisplayViews() {
		return mDisplayViews;
	}

	protected int getDisplayViewsChildCount() {
		return mDisplayViews.getChildCount();
	}

	protected View getDisplayViewsChildAt(int index) {
		return mDisplayViews.getChildAt(index);
	}

	protected View findDisplayViewById(int id) {
		return mDisplayViews.findViewById(id);
	}

	protected List<? extends View> getListenerTargets() {
		return Collections.singletonList(mDisplayViews);
	}

	public void performShow(View view) {
		// Editing is refused only when the subclass disallows offline edits and no connection is
		// reported.
		if (!isEditableOffline() && !CoziIOUtils.isConnected(getContext())) {
			AlertUtils.showNoOfflineEditDialog(getActivity());
		} else
		{
			final int preEmptDialog = preEmptDialog();
			// A nonzero id from preEmptDialog shows that dialog instead of this one, and onShow is
			// then not called.
			if (preEmptDialog != 0) {
				getActivity().showDialog(preEmptDialog);
			}
			else if (onShow(view)) {
				// If onShow returns false, this dialog is not shown.
				mActivity.showDialog(mDialogId);
			}
		}
	}

	protected int preEmptDialog() {
		return 0;
	}

	protected boolean isEditableOffline() {
		return true;
	}

	protected boolean onShow(View view) {
		return true;
	}

	protected void setupListeners() {
		// Setup views
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Update display views
				mDisplayViews.setMinimumHeight(0);
				// The minimum height is reset to 0 and a layout is requested so the display
				// wrapper remeasures after the dialog closes.
				mDisplayViews.requestLayout();
			}
		});

		mDisplayViews.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to ACTION_UP makes one key press open the dialog once, not once
				// for down and again for up.
				if (((KeyEvent.KEYCODE_ENTER == keyCode) || (KeyEvent.KEYCODE_DPAD_CENTER == keyCode)) && (KeyEvent.ACTION_UP == event.getAction())) {
					performShow(v);
					return true;
				}
				return false;
			}
		});

        // Every view from getListenerTargets opens the dialog on click; by default that is only
        // the display wrapper.
        for (View targetView : getListenerTargets()) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performShow(v);
                }
            };
            targetView.setOnClickListener(onClickListener);
        }
        setupDoneListener();
    }

    protected void setupDoneListener() {
        // Setup dialog
        View done = findViewById(R.id.done);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndDismiss(true);
            }
        };
        done.setOnClickListener(onClickListener);
    }

	protected void closeAndDismiss(boolean saveEdit) {
		// A discarding close (false) skips validation. A failed validate keeps the dialog open,
		// with nothing saved or dismissed.
		if (!saveEdit || validate()) {
			closeEdit(saveEdit);
			dismiss();
		}
	}

	protected boolean validate() {
		return true;
	}

	protected void closeEdit(boolean saveEdit) {
		// Update focus to dialog (to cause any fields to be defocused)
		getWindow().getDecorView().requestFocus();

		// Activities implementing OnCloseEditListener are told after every close, whether it saves
		// or not.
		if (mActivity instanceof OnCloseEditListener) {
			((OnCloseEditListener)mActivity).onCloseEdit(this);
		}
	}

	protected Resources getResources() {
		return getContext().getResources();
	}

	protected void showAccordionOptions(
			final List<?> options,
			final int selectedIndex,
			boolean hideDone,
			final OnOptionSelectedListener listener) {
		// Remove any options
		clearAccordionOptions();

		// Add views to display
		LinearLayout container = findViewById(R.id.edit_dialog_options);
		// Separators go only between options; for example, three options get two separators.
		for (int index = 0; index < options.size(); index++) {
			if (index > 0) {
				getLayoutInflater().inflate(R.layout.form_separator, container);
			}

			TextView option = (TextView) getLayoutInflater().inflate(R.layout.edit_dialog_option, null);

			// Setup display
			final int position = index;
			Object item = options.get(index);
			option.setText(item.toString());

			// Handle clicks
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					highlightAccordionOption(position);
					// The listener's result decides whether the accordion closes. On true, the
					// hook runs before the options are removed.
					boolean hideAccordion = listener.onOptionSelected(position);
					if (hideAccordion) {
						onAccordionOptionSelected();
						clearAccordionOptions();
					}
				}
			};
			option.setOnClickListener(clickListener);

			container.addView(option);
			mAccordionOptions.add(option);
		}

		// Make position bold
		highlightAccordionOption(selectedIndex);

		// Setup done button
		if (hideDone) {
			// Done stays hidden until clearAccordionOptions makes it visible again.
			View doneButton = findViewById(R.id.done);
			doneButton.setVisibility(View.GONE);
		}
	}

	protected void onAccordionOptionSelected() {
		// Override to do something when an option is selected
	}

	private void highlightAccordionOption(int index) {
		// Update dialog to have matching option bolded
		for (int i = 0; i < mAccordionOptions.size(); i++) {
			TextView optionView = mAccordionOptions.get(i);
			// An out-of-range index, such as -1, leaves every option in the normal typeface.
			optionView.setTypeface(i == index ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}
	}

	protected void clearAccordionOptions() {
		// Reset dialog height
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The window height returns to wrap content once the options are removed.
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);

		// Remove all options from the view
		LinearLayout container = findViewById(R.id.edit_dialog_options);
		container.removeAllViews();

		// Show done button
		View done = findViewById(R.id.done);
		done.setVisibility(View.VISIBLE);

		// Remove any options
		mAccordionOptions.clear();
	}
}
