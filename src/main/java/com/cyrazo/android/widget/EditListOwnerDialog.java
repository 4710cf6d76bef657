/*
 * Edits which member owns a list. setListId stores the id in mOwnerId and redraws: the owner
 * appears in the outer display and in the dialog, and every member is listed in mOwnerWrapper with
 * this dialog as the row click handler. onShow remembers the id at open time, a row click makes
 * the row's tag the new id, and a non-saving close restores the remembered id. Only the remembered
 * id goes through instance-state save and restore.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.data.model.HouseholdMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom dialog used to edit an list owner
 *
 * 
 */
public class EditListOwnerDialog extends EditDialog implements android.view.View.OnClickListener {
	private static final String STATE_ORIG_OWNER = "origOwner";

	private String mOwnerId;
	/**
	 * Id at the time the dialog was shown. It is null until onShow runs, and while it is null a
	 * discarding close changes nothing.
	 */
	private String mOriginalOwnerId;
	private LinearLayout mOwnerWrapper;


	public EditListOwnerDialog(Activity activity, int dialogId, ScrollView scrollView, RelativeLayout listOwnerWrapper) {
		super(activity, dialogId, R.layout.edit_list_owner, scrollView, listOwnerWrapper);
	}

	@Override
	protected boolean onShow(View view) {
		mOriginalOwnerId = mOwnerId;
		return true;
	}

	@Override
	protected void setupViews(int dialogLayoutId) {
		super.setupViews(dialogLayoutId);
		mOwnerWrapper = findViewById(R.id.owner_wrapper);
	}

	public void setListId(String listId) {
		mOwnerId = listId;
		displayOwner();
	}

	public String getListId() {
		return mOwnerId;
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();

		bundle.putString(STATE_ORIG_OWNER, mOriginalOwnerId);

		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);

		// Only the original id is restored; mOwnerId is left as it is.
		mOriginalOwnerId = bundle.getString(STATE_ORIG_OWNER);
	}

	private void displayOwner() {
		PredicateLayout display = (PredicateLayout)findDisplayViewById(R.id.owner);
		PredicateLayout editDisplay = findViewById(R.id.owner);
		Activity activity = getActivity();
		Resources resources = activity.getResources();

		// All three containers are cleared first so each redraw replaces the previous one. The
		// full member list below is then drawn into mOwnerWrapper with mOwnerId and this dialog as
		// the click listener.
		display.removeAllViews();
		editDisplay.removeAllViews();
		mOwnerWrapper.removeAllViews();

		List<HouseholdMember> attendees = new ArrayList<HouseholdMember>();
		AccountPersonProvider accountPersonProvider = AccountPersonProvider.getInstance(getContext());
		accountPersonProvider.setAllMembersLabel(resources.getString(R.string.label_shared_list));
		attendees.add(accountPersonProvider.getMember(mOwnerId));

		ActivityUtils.addAttendeeDisplay(activity, attendees, resources.getColor(R.color.cozi_dark_gray_text_v2), display, R.layout.member_large, null);
		ActivityUtils.addAttendeeDisplay(activity, attendees, resources.getColor(R.color.cozi_dark_gray_text_v2), editDisplay, R.layout.member_large, null);

		// Setup all the possible attendees
		ActivityUtils.addAttendeeDisplay(activity, accountPersonProvider.getMembers(true), mOwnerId, resources.getColor(R.color.cozi_dark_gray_text_v2), mOwnerWrapper, R.layout.member_owner, this, true);

		// Setup a11y content descriptions
		TextView displayAttendeeName = display.findViewById(R.id.name);
		TextView displayAttendeeNameEdit = editDisplay.findViewById(R.id.name);
		displayAttendeeName.setContentDescription(resources.getString(R.string.cdesc_list_owner));
		displayAttendeeNameEdit.setContentDescription(resources.getString(R.string.cdesc_list_owner));
	}

	@Override
	protected void closeEdit(boolean saveEdit) {
		// A saving close keeps mOwnerId as chosen; only a discarding close with a recorded
		// original reverts and redraws.
		if (!saveEdit && mOriginalOwnerId != null) {
			mOwnerId = mOriginalOwnerId;
			displayOwner();
		}

		super.closeEdit(saveEdit);
	}

	@Override
	public void onClick(View v) {
		// The clicked row's tag is cast to String, so each row must carry a String tag. setListId
		// then stores the same value again and redraws every container.
		mOwnerId = (String)v.getTag();

		// Update display
		setListId(mOwnerId);
	}
}
