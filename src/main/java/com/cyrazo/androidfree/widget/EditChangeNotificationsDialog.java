/*
 * Lets the user pick which household members get change notifications for a calendar item, using a
 * checkbox list whose first entry is a synthetic "All" member and whose other entries are the
 * individual recipients. Checkbox changes rebuild the notifyee model (mNotifyeesModel), and each
 * rebuild re-renders the recipient summary in the display view. The first time the dialog is
 * shown, the model is seeded from the item's attendees. Later showings snapshot the current model
 * into mOriginalMembers so a cancel can fall back to it. Instance-state methods save and restore
 * the model, the snapshot and the first-show flag as member id arrays.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class EditChangeNotificationsDialog extends EditMembersDialog
{
	private LinearLayout mNotifyeesWrapper;
	private List<HouseholdMember> mOriginalMembers;
	private List<HouseholdMember> mNotifyeesModel;
	private List<CheckBox> mCheckBoxes;
	private List<TextView> mLabels;
	private Household mHousehold;

	/**
	 * Set once default notifyees have been computed, so later showings keep the user's choice
	 * instead of recomputing defaults; closeEdit clears it again when the first showing is
	 * cancelled.
	 */
	private boolean mHasDialogBeenDisplayedOnceYet = false;
	/**
	 * True only while the current showing is the one that computed the defaults.
	 */
	private boolean mIsOriginalRun = false;

	private CalendarItem mCalendarItem = null;

	private static final String SELECTED_HOUSEHOLD_MEMBER_IDS_KEY = "selectedHouseholdMembersKey";
	private static final String ORIGINAL_SELECTED_HOUSEHOLD_MEMBER_IDS_KEY = "originalSelectedHouseholdMembersKey";
	private static final String HAS_DIALOG_BEEN_DISPLAYED_ONCE_KEY = "hasDialogBeenDisplayedOnceKey";

	public EditChangeNotificationsDialog(Activity activity, int confirmDialogId, ScrollView fullDisplayScrollView, RelativeLayout displayView, CalendarItem calendarItem)
	{
		super(activity, confirmDialogId, R.layout.edit_calendaritem_notifyees, fullDisplayScrollView, displayView);

		mCalendarItem = calendarItem;
		mOriginalMembers = new ArrayList<HouseholdMember>();
		mNotifyeesModel = new ArrayList<HouseholdMember>();

		// With an empty model, this renders the "no one" placeholder until a selection exists.
		displayMembers();
	}

	@Override
	protected void setupViews(int layoutId)
	{
		super.setupViews(layoutId);
		mNotifyeesWrapper = (LinearLayout)findViewById(R.id.notifyees_wrapper);
		mHousehold = HouseholdProvider.getInstance(getContext()).getHousehold();
		mCheckBoxes = new ArrayList<CheckBox>();
		mLabels = new ArrayList<TextView>();
		// Builds the checkboxes and labels in the same order as getAllMembersInSpotlightDialog, so
		// index 0 is "All"; every index-based lookup in this class depends on that alignment.
		ActivityUtils.addMemberCheckBoxes(getActivity(), getAllMembersInSpotlightDialog(), mNotifyeesWrapper, mLabels,
		        mCheckBoxes, true, false);

		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				closeAndDismiss(false);
			}
		});
	}

	@Override
	public Bundle onSaveInstanceState()
	{
		Bundle ret = super.onSaveInstanceState();
		ret.putStringArray(SELECTED_HOUSEHOLD_MEMBER_IDS_KEY, getModelIds(getNotifyeesModel()));
		ret.putStringArray(ORIGINAL_SELECTED_HOUSEHOLD_MEMBER_IDS_KEY, getModelIds(mOriginalMembers));
		ret.putBoolean(HAS_DIALOG_BEEN_DISPLAYED_ONCE_KEY, mHasDialogBeenDisplayedOnceYet);
		return ret;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// The model is rebuilt by matching saved ids against the current recipient list, so
		// members who are no longer recipients are dropped and the order follows the dialog rather
		// than the saved array.
		if ( savedInstanceState != null )
		{
			// What are the values for selected members
			final String[] checkedHouseholdMemberIds = savedInstanceState.getStringArray(SELECTED_HOUSEHOLD_MEMBER_IDS_KEY);
			mHasDialogBeenDisplayedOnceYet = savedInstanceState.getBoolean(HAS_DIALOG_BEEN_DISPLAYED_ONCE_KEY, false);
			clearModelMembers();
			for ( HouseholdMember member : getAllMembersInSpotlightDialog() )
			{
				for ( String recipientId : checkedHouseholdMemberIds )
				{
					if ( member.getId().equals(recipientId) )
					{
						addMemberToModel(member);
					}
				}
			}

			// Restore originals
			final String[] originalMemberIds = savedInstanceState.getStringArray(ORIGINAL_SELECTED_HOUSEHOLD_MEMBER_IDS_KEY);
			// Originals are resolved through the household instead, so they are not filtered by
			// the current recipient list.
			for ( String originalMemberId : originalMemberIds )
			{
				mOriginalMembers.add(mHousehold.getMember(originalMemberId));
			}
		}

		updateCheckBoxes();
		displayMembers();
	}

	@Override
	protected void closeEdit(boolean save)
	{
		// Cancelling the showing that seeded the defaults clears the flag, so the next onShow
		// computes the defaults again instead of treating the seeded values as the user's choice.
		if ( !save && mIsOriginalRun )
		{
			mHasDialogBeenDisplayedOnceYet = false;
		}

		super.closeEdit(save);
	}

	@Override
	protected void onShow(View source)
	{
		/*
		 * Calculate who should be notified by default. This is:
		 * - If there are no attendees, then Everyone is picked (we know it is the first item in 'getAllMembersInSpotlightDialog()')
		 * - Otherwise, if each individual attendee is current picked (regardless of order), pick 'Everyone'
		 * - Otherwise, pick the individual attendees.
		 * 
		 * Now, this is just a point in time thing. If the attendees change later (due to real-time updates) then the default
		 * may be overridden. At any rate, this will make sure that the notifyees are correct when the user opens the dialog.
		 */
		if ( !mHasDialogBeenDisplayedOnceYet )
		{
			List<HouseholdMember> attendees = mCalendarItem.getAttendeeSet(getHousehold(), false);
			List<HouseholdMember> possibleNotifyeesInOrder = getAllMembersInSpotlightDialog();

			if ( attendees.isEmpty() )
			{
				// Pick all members
				addMemberToModel(possibleNotifyeesInOrder.get(0));
			}
			else
			{
				// Collect the possible notifyees that are attendees
				List<HouseholdMember> attendeesToAdd = new ArrayList<HouseholdMember>();
				// Index 0 is the "All" entry and is skipped, so only real members are matched. For
				// example, with [All, A, B, C] and attendees {A, C}, this collects [A, C]; since 2
				// is not 3, A and C are added individually.
				for ( int index = 1; index < possibleNotifyeesInOrder.size(); index++ )
				{
					if ( attendees.contains(possibleNotifyeesInOrder.get(index)) )
					{
						attendeesToAdd.add(possibleNotifyeesInOrder.get(index));
					}
				}

				// If they all match, choose everyone, otherwise choose the various members
				if ( attendeesToAdd.size() == (possibleNotifyeesInOrder.size() - 1) )
				{
					// Pick all members
					addMemberToModel(possibleNotifyeesInOrder.get(0));
				}
				else
				{
					// Add each member
					for ( HouseholdMember member : attendeesToAdd )
					{
						addMemberToModel(member);
					}
				}
			}

			updateCheckBoxes();
			mHasDialogBeenDisplayedOnceYet = true;
			mIsOriginalRun = true;
		}
		else
		{
			/*
			 * This is the case where the user is revisiting the popup. We still save the initial values so that they may cancel
			 */
			clearOriginalMembers();

			// The snapshot is taken in dialog order, not model order.
			List<HouseholdMember> members = getAllMembersInSpotlightDialog();
			for ( int index = 0; index < members.size(); index++ )
			{
				if ( modelHasMember(members.get(index)) )
				{
					addOriginalMember(members.get(index));
				}
			}

			updateCheckBoxes();
			mIsOriginalRun = false;
		}
	}

	@Override
	protected void displayMembers()
	{
		// Get view in which to insert the notifyees
		PredicateLayout displayLayout = (PredicateLayout)findDisplayViewById(R.id.recipients);

		List<HouseholdMember> notifyees = getSelectedMembersFromModel();
		Activity activity = getActivity();
		Resources resources = activity.getResources();

		// Old rows are removed first so repeated calls do not stack duplicate rows.
		displayLayout.removeAllViews();

		ActivityUtils.addAttendeeDisplay(activity, notifyees, resources.getColor(R.color.cozi_dark_gray_text_v2), displayLayout, R.layout.member_large, null);
		if ( notifyees.isEmpty() )
		{
			// The placeholder is the only row in the empty layout, so the lookups below find its
			// name and icon views.
			activity.getLayoutInflater().inflate(R.layout.member_large, displayLayout);
			TextView textView = (TextView)displayLayout.findViewById(R.id.name);
			if ( textView != null )
			{
				textView.setText(R.string.message_change_notification_no_one);
				textView.setPadding(0, 0, 10, 0);
			}
			View iconView = displayLayout.findViewById(R.id.icon);
			if ( iconView != null )
			{
				iconView.setVisibility(View.GONE);
			}
		}
	}

	private void setupAllMemberListener()
	{
		// The count is captured when the listener is attached, and that listener is replaced every
		// time an individual box changes.
		final int memberCount = getAllMembersInSpotlightDialog().size();
		getCheckBoxAt(0).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Set all individual members to checked/unchecked
				for ( int index = 1; index < memberCount; index++ )
				{
					// Each setChecked that actually changes a box also fires the individual
					// listener, which runs updateMembers once per change before this final call.
					getCheckBoxAt(index).setChecked(isChecked);
				}
				updateMembers();
			}
		});
	}

	@Override
	protected void setupCheckBoxListeners()
	{
		setupAllMemberListener();
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Change the All Member to the proper state (all or not)
				CheckBox all = getCheckBoxAt(0);
				// Detaching the "All" listener before setting it keeps this update from cascading
				// back to every individual box; otherwise unchecking one member would uncheck them
				// all. The listener is attached again right afterwards.
				all.setOnCheckedChangeListener(null);
				all.setChecked(allMembersChecked());
				setupAllMemberListener();

				updateMembers();
			}
		};

		for ( int index = 1; index < getAllMembersInSpotlightDialog().size(); index++ )
		{
			getCheckBoxAt(index).setOnCheckedChangeListener(listener);

		}
	}

	/**
	 * Returns true when every individual box (index 1 onward) is checked; with no individual
	 * members it is trivially true.
	 */
	private boolean allMembersChecked()
	{
		boolean rv = true;

		for ( int index = 1; index < getAllMembersInSpotlightDialog().size(); index++ )
		{
			if ( !getCheckBoxAt(index).isChecked() )
			{
				rv = false;
				break;
			}
		}

		return rv;
	}

	private boolean isAllMemberChecked()
	{
		return getCheckBoxAt(0).isChecked();
	}

	@Override
	protected void updateMembers()
	{
		clearModelMembers();

		List<HouseholdMember> members = getAllMembersInSpotlightDialog();
		// When "All" is checked, the model holds only the "All" member, not the individuals.
		if ( isAllMemberChecked() )
		{
			addMemberToModel(members.get(0));
		}
		else
		{
			// Index 0 is included, but the "All" box is known to be unchecked in this branch, so
			// only individual members are added.
			for ( int index = 0; index < members.size(); index++ )
			{
				if ( getCheckBoxAt(index).isChecked() )
				{
					HouseholdMember member = members.get(index);
					addMemberToModel(member);
				}
			}
		}

		// Set bold according to whether notified
		for ( int index = 0; index < mLabels.size(); index++ )
		{
			mLabels.get(index).setTypeface((getCheckBoxAt(index).isChecked() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT));
		}
		displayMembers();
	}

	@Override
	protected List<CheckBox> getCheckBoxes()
	{
		return mCheckBoxes;
	}

	@Override
	protected Household getHousehold()
	{
		return mHousehold;
	}

	@Override
	protected List<TextView> getLabels()
	{
		return mLabels;
	}

	@Override
	protected List<HouseholdMember> getSelectedMembersFromModel()
	{
		List<HouseholdMember> selectedMembersFromModel = getNotifyeesModel();
		return selectedMembersFromModel;
	}

	@Override
	protected boolean modelHasMember(HouseholdMember householdMember)
	{
		boolean hasMember = getNotifyeesModel().contains(householdMember);
		return hasMember;
	}

	protected boolean modelHasAllSelected()
	{
		boolean modelHasAllSelected;
		List<HouseholdMember> notifyees = getNotifyeesModel();
		// Counts as all selected either when "All" is in the model or when the model size equals
		// the individual count. For example, with 3 individuals, the model [A, B, C] returns true.
		// Only the size is compared here.
		if ( notifyees.contains(mHousehold.getAllHouseholdMember()) )
		{
			modelHasAllSelected = true;
		}
		else
		{
			int numberNotifyees = notifyees.size();
			int numberHouseholdMembersExceptAll = getAllMembersInSpotlightDialog().size() - 1;

			if ( numberNotifyees == numberHouseholdMembersExceptAll )
			{
				modelHasAllSelected = true;
			}
			else
			{
				modelHasAllSelected = false;
			}
		}

		return modelHasAllSelected;
	}

	@Override
	protected void clearModelMembers()
	{
		getNotifyeesModel().clear();
	}

	@Override
	protected void addMemberToModel(HouseholdMember householdMember)
	{
		List<HouseholdMember> notifyees = getNotifyeesModel();
		// Duplicates are ignored, so the model behaves as an ordered set.
		if ( !notifyees.contains(householdMember) )
		{
			notifyees.add(householdMember);
		}
	}

	/**
	 * Returns ids in list order, so an empty list gives an empty array.
	 */
	protected String[] getModelIds(List<HouseholdMember> notifyees)
	{
		String[] ids = new String[notifyees.size()];

		for ( int index = 0; index < notifyees.size(); index++ )
		{
			ids[index] = notifyees.get(index).getId();
		}

		return ids;
	}

	@Override
	protected List<HouseholdMember> getOriginalMembers()
	{
		return mOriginalMembers;
	}

	private void addOriginalMember(HouseholdMember householdMember)
	{
		getOriginalMembers().add(householdMember);
	}

	private void clearOriginalMembers()
	{
		getOriginalMembers().clear();
	}

	@Override
	protected List<HouseholdMember> getAllMembersInSpotlightDialog()
	{
		List<HouseholdMember> householdMembersWithValidContactInfo = getHousehold().getDefaultMessageRecipients(getContext(), false);
		// The "All" member is inserted at index 0 on every call, which is what lets the rest of
		// the class treat index 0 as "All" and index 1 onward as individuals.
		householdMembersWithValidContactInfo.add(0, getHousehold().getAllHouseholdMember());

		return householdMembersWithValidContactInfo;
	}

	public List<HouseholdMember> getNotifyeesModel()
	{
		return mNotifyeesModel;
	}
}
