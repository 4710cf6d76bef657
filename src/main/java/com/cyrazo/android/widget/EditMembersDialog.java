/*
 * Keeps a list of member checkboxes and their labels in step with a model's member set, with
 * subclasses supplying the views, members and model operations through the abstract methods.
 * updateCheckBoxes copies model membership onto the checkboxes, updateMembers copies checkbox
 * state back into the model, and closeEdit on cancel restores the original members first.
 * Checkboxes, labels and members are matched by list position, so index i of each must describe
 * the same member.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.data.model.HouseholdMember;

import java.util.List;

public abstract class EditMembersDialog extends EditDialog {
	public EditMembersDialog(Activity activity, int labelResourceId,
			int layoutId, ScrollView errorScrollView, ViewGroup errorRootView) {
		super(activity, labelResourceId, layoutId, errorScrollView, errorRootView);
	}

	protected void updateCheckBoxes() {
		List<HouseholdMember> allMembers = this.getAllMembersInSpotlightDialog();
		int numCheckBoxes = allMembers.size();

		for (int i = 0; i < numCheckBoxes; i++) {
			// The listener is detached before setChecked so that loading state from the model does
			// not run the subclass's change handling; setupCheckBoxListeners reattaches listeners
			// once the loop ends.
			getCheckBoxAt(i).setOnCheckedChangeListener(null);
			boolean hasMember = modelHasMember(allMembers.get(i));
			getCheckBoxAt(i).setChecked(hasMember);
			// Bold the label if the member is present
			TextView editLabelTextView = getLabels().get(i);
			editLabelTextView.setTypeface(hasMember ? Typeface.DEFAULT_BOLD
					: Typeface.DEFAULT);
		}

		setupCheckBoxListeners();
	}

	protected CompoundButton getCheckBoxAt(int index) {
		return (CompoundButton) getCheckBoxes().get(index);
	}
	
	@Override
	protected void closeEdit(boolean isSaveChanges) {
		if (!isSaveChanges) {
			// revert changes, restoring copied original members
			clearModelMembers();
			List<HouseholdMember> memberSafeCopy = getOriginalMembers();
			for (int i = 0; i < memberSafeCopy.size(); i++) {
				addMemberToModel(memberSafeCopy.get(i));
			}

			updateCheckBoxes();
		}

		displayMembers();
		super.closeEdit(isSaveChanges);
	}
	
	protected void updateMembers() {
		// The model is rebuilt from scratch, so any member whose box is unchecked drops out.
		clearModelMembers();
		List<HouseholdMember> allMembers = getAllMembersInSpotlightDialog();
		for (int i = 0; i < allMembers.size(); i++) {
			if (getCheckBoxAt(i).isChecked()) {
				addMemberToModel(allMembers.get(i));
			}
		}
		
		List<TextView> labels = getLabels();
		for (int i = 0; i < labels.size(); i++) {
			TextView label = labels.get(i);
			label.setTypeface(getCheckBoxAt(i).isChecked() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}
		
		displayMembers();
	}
	
	protected abstract void setupCheckBoxListeners();

	protected abstract boolean modelHasMember(HouseholdMember member);

	protected abstract List<TextView> getLabels();

	protected abstract List<HouseholdMember> getAllMembersInSpotlightDialog();

	protected abstract List<? extends CompoundButton> getCheckBoxes();

	protected abstract List<HouseholdMember> getSelectedMembersFromModel();

	protected abstract void addMemberToModel(HouseholdMember member);

	protected abstract void displayMembers();

	protected abstract void clearModelMembers();

	protected abstract List<HouseholdMember> getOriginalMembers();
	
}
