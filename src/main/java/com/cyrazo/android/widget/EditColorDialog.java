/*
 * Lets the user pick one of 16 color indexes for a household member. The constructor seeds the
 * selection from the member's current index. Each grid cell draws the dot for its own position,
 * and a tap makes that position the selection and redraws the preview dot inside the dialog. Only
 * a saving close writes the index back to the member and redraws the dot in the outer display
 * view. The selection is also carried through instance-state save and restore.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cyrazo.android.R;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.data.model.HouseholdMember;

/**
 * Custom dialog used to edit an list color
 *
 * 
 */
public class EditColorDialog extends EditDialog {
	private static final String STATE_SELECTED_OPTION = "selectedOption";

	private int mSelectedOption;
	private FrameLayout mColorDisplay;
	private FrameLayout mColorDialogDisplay;
	private HouseholdMember mMember;

    private HouseholdMember getHouseholdMember() {
        return mMember;
    }

	/**
	 * setupViews runs inside the super constructor, before mMember is assigned here, so setupViews
	 * must not read the member.
	 */
	public EditColorDialog(Activity activity, int dialogId, ScrollView scrollView, RelativeLayout colorWrapper, HouseholdMember member) {
		super(activity, dialogId, R.layout.edit_color, scrollView, colorWrapper);
        mMember = member;
        mSelectedOption = getHouseholdMember().getColorIndex();
		setupListeners();
	}

	@Override
	protected void setupViews(int dialogLayoutId) {
		super.setupViews(dialogLayoutId);
		// The same id is looked up twice, once in the outer display wrapper and once in the
		// dialog's own content, giving two separate frames.
		mColorDisplay = (FrameLayout)findDisplayViewById(R.id.view_color);
		mColorDialogDisplay = findViewById(R.id.view_color);
		GridView gridView = findViewById(R.id.gridview);
		gridView.setAdapter(new ColorAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Grid positions are used directly as color indexes; for example, tapping the
				// fourth cell selects index 3.
				mSelectedOption = position;
				updateColorDisplay();
			}
		});
	}

	@Override
	protected boolean onShow(View view) {
		updateColorDisplay();
		return true;
	}

	private void updateColorDisplay() {
		mColorDialogDisplay.removeAllViews();
		ActivityUtils.setupMemberAttendeeDot(mColorDialogDisplay, getActivity(), mSelectedOption);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();

		bundle.putInt(STATE_SELECTED_OPTION, mSelectedOption);
		
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);

		// getInt yields 0 when the key is absent, which selects the first color.
		mSelectedOption = bundle.getInt(STATE_SELECTED_OPTION);

		// Setup listeners
		setupListeners();
		
		// Update display
		updateColorDisplay();
	}

	@Override
	protected void closeEdit(boolean saveEdit) {
		if (saveEdit) {
			mColorDisplay.removeAllViews();
			ActivityUtils.setupMemberAttendeeDot(mColorDisplay, getActivity(), mSelectedOption);
            // The member is changed only on this path, so closing without saving leaves its color
            // index as it was.
            getHouseholdMember().setColorIndex(mSelectedOption);
		}

		super.closeEdit(saveEdit);
	}

	private class ColorAdapter extends BaseAdapter {
		ColorAdapter() {
			super();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public int getCount() {
			// The count is fixed at 16 cells, and positions 0 to 15 are the color indexes passed
			// to setupMemberAttendeeDot.
			return 16;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			FrameLayout frame = (FrameLayout)getActivity().getLayoutInflater().inflate(R.layout.color_button, null);
			FrameLayout display = (FrameLayout)frame.getChildAt(0);
			// When the inflated frame has no child, this step is skipped and the cell stays empty.
			if (display != null) {
				display.removeAllViews();
				ActivityUtils.setupMemberAttendeeDot(display, getActivity(), position);
			}
			return frame;
		}
	}
}
