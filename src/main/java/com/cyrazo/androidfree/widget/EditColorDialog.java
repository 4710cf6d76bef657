/*
 * Lets the user pick a household member's color index from a grid of 16 swatches. Tapping a swatch
 * stores its position in mSelectedOption and redraws the preview dot inside the dialog. The chosen
 * index is written to the member, and the dot in the read-only display view is redrawn, only when
 * the edit closes with save. The selection survives instance-state save and restore.
 */
package com.cyrazo.androidfree.widget;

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

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.util.ActivityUtils;

public class EditColorDialog extends EditDialog
{
	private static final String STATE_SELECTED_OPTION = "selectedOption";
	/**
	 * The same view id is looked up in two trees: the display view outside the dialog and the
	 * dialog's own preview.
	 */
	private FrameLayout mColorDisplay;
	private FrameLayout mColorDialogDisplay;
	private HouseholdMember mMember = null;
	private int mSelectedOption;

	public EditColorDialog(Activity activity, int confirmDialogId, ScrollView fullDisplayScrollView, RelativeLayout displayView, HouseholdMember member)
	{
		super(activity, confirmDialogId, R.layout.edit_color, fullDisplayScrollView, displayView);

		this.mMember = member;
		// Starts the selection at the member's current color so the preview matches it on first
		// show.
		mSelectedOption = getHouseholdMember().getColorIndex();

		setupListeners();
	}

	private HouseholdMember getHouseholdMember()
	{
		return mMember;
	}

	@Override
	protected void setupViews(int layoutId)
	{
		super.setupViews(layoutId);
		mColorDisplay = (FrameLayout)findDisplayViewById(R.id.view_color);
		mColorDialogDisplay = (FrameLayout)findViewById(R.id.view_color);

		// Set up gridview
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new ColorAdapter());
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View v, int position, long id )
			{
				// Grid position and color index are the same number, because the adapter draws
				// swatch n with color index n.
				mSelectedOption = position;
				updateColorDisplay();
			}
		});
	}
	
	@Override
	protected void onShow(View source)
	{
		updateColorDisplay();
	}
	
	private void updateColorDisplay()
	{
		mColorDialogDisplay.removeAllViews();
		ActivityUtils.setupMemberAttendeeDot(mColorDialogDisplay, getActivity(), mSelectedOption);		
	}

	@Override
	public Bundle onSaveInstanceState()
	{
		Bundle ret = super.onSaveInstanceState();
		ret.putInt(STATE_SELECTED_OPTION, mSelectedOption);
		return ret;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Falls back to 0 if the key is missing from the bundle.
		mSelectedOption = savedInstanceState.getInt(STATE_SELECTED_OPTION);
		setupListeners();
		updateColorDisplay();
	}

	@Override
	protected void closeEdit(boolean save)
	{
		// On cancel, neither the member nor the display view is touched, and the pending selection
		// is simply dropped.
		if ( save )
		{
			mColorDisplay.removeAllViews();
			ActivityUtils.setupMemberAttendeeDot(mColorDisplay, getActivity(), mSelectedOption);
			getHouseholdMember().setColorIndex(mSelectedOption);
		}

		super.closeEdit(save);
	}

	private class ColorAdapter extends BaseAdapter
	{
		ColorAdapter() 
		{
		}

		@Override
		public int getCount()
		{
			// Sixteen swatches, for color indexes 0 through 15.
			return 16;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return true;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a new swatch container on each call and draws the dot for this position
			// into its first child.
			FrameLayout cont = (FrameLayout)getActivity().getLayoutInflater().inflate(R.layout.color_button, null);
			FrameLayout color = (FrameLayout)cont.getChildAt(0);
			if ( color != null )
			{
				color.removeAllViews();
				ActivityUtils.setupMemberAttendeeDot(color, getActivity(), position);
			}

			return cont;
		}
	}
}
