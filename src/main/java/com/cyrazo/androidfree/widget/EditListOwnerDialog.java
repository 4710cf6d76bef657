/*
 * Lets the user pick a list's owner from the household members. The owner is shown in two layouts,
 * one above the dialog and one inside it, along with a row of all members in which this dialog
 * handles clicks. A click reads the member id from the view's tag and calls setListId, which
 * redraws all three. onShow snapshots the owner id, the snapshot survives instance-state saving,
 * and cancel restores it. The household is loaded in setupViews, so setListId must not be called
 * before then.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A dialog that presents an editing interface for list owner control
 * 
 */
public class EditListOwnerDialog extends EditDialog implements View.OnClickListener
{
	private LinearLayout mOwnerWrapper;

	private String mOwnerId;

	private String mOriginalOwnerId;

	private static final String STATE_ORIG_OWNER = "origOwner";

	private Household mHousehold;

	public EditListOwnerDialog(Activity a, int id, ScrollView slider, RelativeLayout displayViews)
	{
		super(a, id, R.layout.edit_list_owner, slider, displayViews);
	}

	@Override
	protected void onShow(View v)
	{
		// The snapshot of the owner at show time, used by closeEdit when the edit is cancelled.
		mOriginalOwnerId = mOwnerId;
	}

	@Override
	protected void setupViews(int layoutId)
	{
		super.setupViews(layoutId);

		mOwnerWrapper = (LinearLayout) findViewById(R.id.owner_wrapper);

		Resources resources = getResources();
		HouseholdProvider provider = HouseholdProvider.getInstance(getContext());
		mHousehold = provider.getHousehold(resources.getString(R.string.label_shared_list));

	}

	public void setListId(String id)
	{
		mOwnerId = id;
		displayOwner();
	}

	public String getListId()
	{
		return mOwnerId;
	}

	@Override
	public Bundle onSaveInstanceState()
	{
		Bundle bundle = super.onSaveInstanceState();
		// Only the snapshot is added to the bundle here. Any other state is left to the base
		// class.
		bundle.putString(STATE_ORIG_OWNER, mOriginalOwnerId);
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		mOriginalOwnerId = savedInstanceState.getString(STATE_ORIG_OWNER);
	}

	private void displayOwner()
	{
		// Display label we are editing above
		PredicateLayout dLayout = (PredicateLayout) findDisplayViewById(R.id.owner);
		// Display on dialog itself.
		PredicateLayout oLayout = (PredicateLayout) findViewById(R.id.owner);

		Activity activity = getActivity();
		Resources resources = activity.getResources();

		dLayout.removeAllViews();
		oLayout.removeAllViews();
		// All three containers are emptied before being rebuilt, so repeated calls do not stack up
		// member views.
		mOwnerWrapper.removeAllViews();

		final List<HouseholdMember> members = new ArrayList<HouseholdMember>();

		// A single-member list, so the display label and the dialog label each show only the
		// current owner.
		members.add(mHousehold.getMember(mOwnerId));
		ActivityUtils.addAttendeeDisplay(activity, members, resources.getColor(R.color.cozi_dark_gray_text_v2), dLayout,
				R.layout.member_large, null);
		ActivityUtils.addAttendeeDisplay(activity, members, resources.getColor(R.color.cozi_dark_gray_text_v2), oLayout,
				R.layout.member_large, null);

		// The full member row receives mOwnerId so the current owner can be marked, and this
		// dialog as the click listener. onClick expects each view's tag to be a member id.
		ActivityUtils.addAttendeeDisplay(activity, mHousehold.getMembers(true), mOwnerId, resources
				.getColor(R.color.cozi_dark_gray_text_v2), mOwnerWrapper, R.layout.member_owner, this, true);

		// The name views are looked up inside the views just added, to attach an accessibility
		// description to both owner labels.
		TextView nameDisplay = (TextView) dLayout.findViewById(R.id.name);
		TextView nameOwner = (TextView) oLayout.findViewById(R.id.name);
		nameDisplay.setContentDescription(resources.getString(R.string.cdesc_list_owner));
		nameOwner.setContentDescription(resources.getString(R.string.cdesc_list_owner));
	}

	@Override
	protected void closeEdit(boolean save)
	{
		// On cancel, the owner is restored only when a snapshot exists. With a null snapshot, the
		// current owner stays as it is.
		if (!save && mOriginalOwnerId != null)
		{
			mOwnerId = mOriginalOwnerId;
			displayOwner();
		}
		super.closeEdit(save);
	}

	@Override
	public void onClick(View v)
	{
		// The tag is cast to String, so a view whose tag is not a String throws
		// ClassCastException.
		String id = (String) v.getTag();

		setListId(id);
	}
}
