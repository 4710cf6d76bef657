/*
 * Abstract base for dialogs that select household members with checkboxes. Subclasses supply the
 * model, the checkboxes, the labels and the member list. These are matched by index, so checkbox
 * j, label j and member j of getAllMembersInSpotlightDialog all refer to the same person.
 * updateCheckBoxes copies the model into the checkboxes, and updateMembers copies the checkboxes
 * into the model. On cancel, closeEdit first resets the model to getOriginalMembers.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;

import java.util.List;

/**
 * 
 * A dialog that presents an editing interface for member selection
 * 
 */
public abstract class EditMembersDialog extends EditDialog
{
	public EditMembersDialog(Activity a, int id, int layoutId, ScrollView slider, ViewGroup displayViews)
	{
		super(a, id, layoutId, slider, displayViews);
	}

	/**
	 * update the checkboxes to reflect which members are in the model
	 */
	protected void updateCheckBoxes()
	{
		List<HouseholdMember> members = getAllMembersInSpotlightDialog();
		int memCount = members.size();
		for (int j = 0; j < memCount; j++)
		{
			// The listener is detached before setChecked, so these programmatic changes do not
			// fire the subclass listener. setupCheckBoxListeners attaches it again after the loop.
			getCheckBoxAt(j).setOnCheckedChangeListener(null);
			boolean isChecked = modelHasMember(members.get(j));
			getCheckBoxAt(j).setChecked(isChecked);
			getLabels().get(j).setTypeface(isChecked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}

		setupCheckBoxListeners();
	}

	/**
	 * returns the check box at the given index
	 * 
	 * @param index
	 */
	protected CompoundButton getCheckBoxAt(int index)
	{
		// An index past the end of the checkbox list throws IndexOutOfBoundsException.
		return getCheckBoxes().get(index);
	}

	protected abstract Household getHousehold();

	protected abstract List<HouseholdMember> getOriginalMembers();

	protected abstract void clearModelMembers();

	protected abstract void addMemberToModel(HouseholdMember h);

	protected abstract boolean modelHasMember(HouseholdMember h);

	protected abstract List<HouseholdMember> getSelectedMembersFromModel();

	protected abstract void displayMembers();

	protected abstract void setupCheckBoxListeners();

	protected abstract List<? extends CompoundButton> getCheckBoxes();

	protected abstract List<HouseholdMember> getAllMembersInSpotlightDialog();

	protected abstract List<TextView> getLabels();

	@Override
	protected void closeEdit(boolean save)
	{
		if (!save)
		{
			// On cancel, the model is rebuilt from the original members and the checkboxes are
			// then synced to it. On save, the edited model is kept as it is.
			clearModelMembers();
			for (HouseholdMember h : getOriginalMembers())
			{
				addMemberToModel(h);
			}
			updateCheckBoxes();
		}
		displayMembers();
		super.closeEdit(save);
	}

	/**
	 * Rebuilds the model's members from the checked checkboxes, then updates the label typefaces and the display.
	 */
	protected void updateMembers()
	{
		clearModelMembers();
		List<HouseholdMember> members = getAllMembersInSpotlightDialog();
		// Only checked members are added, in the order of the member list.
		for (int j = 0; j < members.size(); j++)
		{
			if (getCheckBoxAt(j).isChecked())
			{
				HouseholdMember h = members.get(j);
				addMemberToModel(h);
			}
		}

		List<TextView> labels = getLabels();
		// This loop runs over the labels, so there must be at least as many checkboxes as labels.
		for (int k = 0, len = labels.size(); k < len; k++)
		{
			boolean checked = getCheckBoxAt(k).isChecked();
			labels.get(k).setTypeface(checked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}

		displayMembers();
	}
}
