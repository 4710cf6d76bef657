/*
 * Switches a journal post between shared and private using a two-option accordion, where index 0
 * is shared and index 1 is private. mIsShared holds the current choice. onShow snapshots it, and
 * closeEdit either writes it to the post or restores the snapshot. When journal settings report
 * that sharing is unavailable, the display views are hidden.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.JournalProvider;
import com.cyrazo.androidfree.model.JournalPost;
import com.cyrazo.androidfree.model.JournalSettings;

import java.util.ArrayList;
import java.util.List;

public class EditJournalSharedDialog extends EditDialog
{
	private List<String> mOptions;

	private TextView mDisplayView;

	private JournalPost mPost;

	private boolean mIsShared;

	private boolean mIsSharedOnShow;

	private String mSharedText;

	private String mPrivateText;

	public EditJournalSharedDialog(Activity a, int id, ScrollView slider, ViewGroup displayViews, JournalPost post)
	{
		super(a, id, R.layout.edit_journal_shared, slider, displayViews);
		mPost = post;
		mSharedText = a.getResources().getString(R.string.label_shared);
		mPrivateText = a.getResources().getString(R.string.label_private);
		// The order matters because onShow and the listener map index 0 to shared and index 1 to
		// private.
		mOptions = new ArrayList<String>();
		mOptions.add(mSharedText);
		mOptions.add(mPrivateText);
	}

	@Override
	protected void setupViews(int layoutId)
	{
		super.setupViews(layoutId);
		JournalSettings journalSettings = JournalProvider.getInstance(getContext()).getJournalSettings();
		// When no settings are returned, the display stays visible.
		if (journalSettings != null && !journalSettings.hasCoziJournalSharing())
		{
			this.setDisplayViewsVisibility(View.GONE);
		}
		mDisplayView = (TextView) findDisplayViewById(R.id.story_shared_text);
	}

	@Override
	protected void onShow(View v)
	{
		mIsSharedOnShow = mIsShared;
		// The accordion opens with the current choice selected: 0 if shared, 1 if private.
		showAccordionOptions(mOptions, mIsShared ? 0 : 1, false, new EditDialog.OnOptionSelectedListener()
		{

			public boolean onOptionSelected(int value)
			{
				mIsShared = (value == 0);
				mDisplayView.setText(mIsShared ? mSharedText : mPrivateText);
				return false;
			}
		});
	}

	/**
	 * Requires setupViews to have run first, because it writes to mDisplayView.
	 */
	public void setIsShared(boolean isShared)
	{
		mIsShared = isShared;
		mDisplayView.setText(mIsShared ? mSharedText : mPrivateText);
	}

	@Override
	protected void closeEdit(boolean save)
	{
		// On cancel, mIsShared and the display return to the value held when the edit was shown.
		if (save)
		{
			mPost.setIsShared(mIsShared);
		}
		else
		{
			setIsShared(mIsSharedOnShow);
		}

		super.closeEdit(save);
	}
}
