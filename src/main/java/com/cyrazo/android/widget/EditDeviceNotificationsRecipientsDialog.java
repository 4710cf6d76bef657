/*
 * Single-choice member picker for device notifications, built on EditMembersDialog's hooks.
 * setupViews runs inside the base constructor. It builds one radio row per household member, plus
 * three parallel lists (buttons, labels, ReminderOption entries) whose positions follow the order
 * of getAllMembersInSpotlightDialog. The selection is held as mSelectedMember plus mSelectedIndex,
 * and the model hooks expose it as a list of at most one member. Each ReminderOption listener
 * keeps one button checked, while updateCheckBoxes resyncs buttons and labels from the model with
 * their listeners detached; onShow records the selection for getOriginalMembers.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/** Custom dialog to edit the household member for device notifications. */
public class EditDeviceNotificationsRecipientsDialog extends EditMembersDialog {
    private static final String TAG = "EditDeviceNotificationsRecipientsDialog";

    private static final String SELECTED_HOUSEHOLD_MEMBER_ID_KEY = "selectedHouseholdMemberKey";
    private static final String SELECTED_INDEX_KEY = "selectedIndexKey";

    private LinearLayout mRecipientsWrapper;

    private List<RadioButton> mRadioButtons;
    private List<TextView> mLabels;
    private HouseholdMember mSelectedMember;
    /**
     * Position of the selected member in getAllMembersInSpotlightDialog, and so in the option
     * lists; -1 means nothing is selected.
     */
    private int mSelectedIndex;
    /**
     * Selection recorded when the dialog is shown; it stays null until onShow finds a selected
     * member.
     */
    private HouseholdMember mOriginalMember;
    /**
     * One entry per radio row, indexed like mRadioButtons; the check listeners use it to uncheck
     * the previous choice.
     */
    private List<ReminderOption> mAvailableOptions;

    @Override
    protected void setupViews(int dialogLayoutId) {
        super.setupViews(dialogLayoutId);
        mRecipientsWrapper = findViewById(R.id.recipients_wrapper);
        // These lists are created here rather than in the constructor because the base constructor
        // calls setupViews before this class's constructor body runs.
        mRadioButtons = new ArrayList<RadioButton>();
        mLabels = new ArrayList<TextView>();
        mSelectedMember = null;
        mSelectedIndex = -1;
        mAvailableOptions = new ArrayList<ReminderOption>();
        addMemberRadioButtonsForDeviceNotifications(getActivity(), getAllMembersInSpotlightDialog(), mRecipientsWrapper,
                mLabels, mRadioButtons, true);

        // Choose a default value (or saved value) to display.
        boolean isOn = PreferencesUtils.getBoolean(getActivity(), CoziPreferenceKey.DEVICE_NOTIFICATIONS_ON, false);
        // When notifications are on, the stored member id is tried first. The first adult is
        // chosen if that id matches nobody or notifications are off.
        if (isOn) {
            String storedMemberId = PreferencesUtils.getString(getActivity(), CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
            if (!selectMember(storedMemberId)) {
                selectDefaultValue();
            }
        } else {
            selectDefaultValue();
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();

        bundle.putString(SELECTED_HOUSEHOLD_MEMBER_ID_KEY, mSelectedMember.getId());
        bundle.putInt(SELECTED_INDEX_KEY, mSelectedIndex);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        if (bundle != null) {
            // The bundled index is kept only if no member matches the stored id; a match below
            // recomputes it through addMemberToModel.
            mSelectedIndex = bundle.getInt(SELECTED_INDEX_KEY);

            String storedMemberId = bundle.getString(SELECTED_HOUSEHOLD_MEMBER_ID_KEY);

            // Clear model members first
            clearModelMembers();
            // clearModelMembers is empty here, so the loop's addMemberToModel call simply
            // overwrites the current selection.
            List<HouseholdMember> members = getAllMembersInSpotlightDialog();
            for (HouseholdMember member : members) {
                if (member.matchesId(storedMemberId)) {
                    addMemberToModel(member);
                }
            }
        }

        // Update displays
        updateCheckBoxes();
        displayMembers();
    }

    public EditDeviceNotificationsRecipientsDialog(Activity activity, int dialogId, ScrollView scrollView,
            ViewGroup recipientsWrapper) {
        super(activity, dialogId, R.layout.device_notifications_members, scrollView, recipientsWrapper);
        // This runs after the base constructor has finished, so the initial selection made in
        // setupViews is already in place to be drawn.
        displayMembers();
    }

    @Override
    protected boolean onShow(View v) {
        updateCheckBoxes();

        List<HouseholdMember> members = new ArrayList<HouseholdMember>(getSelectedMembersFromModel());
        // If nothing is selected, mOriginalMember keeps whatever it held before, which is null on
        // the first show.
        if (!members.isEmpty()) {
            mOriginalMember = members.get(0);
        }

        return true;
    }

    @Override
    protected void displayMembers() {
        List<HouseholdMember> members = getSelectedMembersFromModel();
        // The selected member is drawn twice, in the outer display wrapper's attendees view and in
        // the dialog's attendees0 container, each cleared first.
        PredicateLayout attendees = (PredicateLayout) findDisplayViewById(R.id.attendees);
        LinearLayout attendees0 = this.findViewById(R.id.attendees0);

        Activity activity = getActivity();
        Resources resources = activity.getResources();

        // Setup the attendee display in the list and in the dialog
        attendees.removeAllViews();
        ActivityUtils.addAttendeeDisplay(activity, members, resources.getColor(R.color.cozi_dark_gray_text_v2, null),
                attendees, R.layout.member_large, null);
        attendees0.removeAllViews();
        ActivityUtils.addAttendeeDisplay(activity, members, resources.getColor(R.color.cozi_dark_gray_text_v2, null),
                attendees0, R.layout.member_large, null);
    }

    @Override
    protected List<HouseholdMember> getSelectedMembersFromModel() {
        // Capacity 1: the list holds either the single selected member or nothing.
        List<HouseholdMember> members = new ArrayList<HouseholdMember>(1);
        if (mSelectedMember != null) {
            members.add(mSelectedMember);
        }
        return members;
    }

    @Override
    protected boolean modelHasMember(HouseholdMember member) {
        final String memberId = member.getId();
        // Selected if the selected member is not null, and selected member has same ID
        return mSelectedMember != null && mSelectedMember.matchesId(memberId);
    }

    @Override
    protected void addMemberToModel(HouseholdMember member) {
        mSelectedMember = member;

        // Update the index
        List<HouseholdMember> members = getAllMembersInSpotlightDialog();
        // The loop does not stop at the first match, so with duplicate ids the last matching
        // position wins. With no match, mSelectedIndex keeps its previous value.
        for (int index = 0; index < members.size(); ++index) {
            HouseholdMember nextMember = members.get(index);
            if (nextMember.matchesId(member.getId())) {
                mSelectedIndex = index;
            }
        }
    }

    /**
     * Defaults to the first adult in the household.
     */
    private void selectDefaultValue() {
        List<HouseholdMember> adults = AccountPersonProvider.getInstance(getContext()).getAdults();
        // With no adults only an error is logged, and the selection stays null with index -1.
        if (adults == null || adults.isEmpty()) {
            LogUtils.e(TAG, "ZERO adults in household");
        } else {
            // addMemberToModel sets the index to the adult's row among all members.
            addMemberToModel(adults.get(0));
        }
    }

    /**
     * Try to select the member specified by the given id. If it is found, the selection will become that member, and the
     * function will return true. Otherwise, no changes will be made, and this will return false.
     * 
     * @param memberId
     *            The id of the member to select.
     * @return True if the specified member was found, and false otherwise.
     */
    private boolean selectMember(String memberId) {
        List<HouseholdMember> members = getAllMembersInSpotlightDialog();
        for (int index = 0; index < members.size(); ++index) {
            HouseholdMember member = members.get(index);
            // Example: with members A, B, C and memberId equal to B's id, B is added and
            // mSelectedIndex becomes 1.
            if (memberId.equals(member.getId())) {
                addMemberToModel(member);
                // This sets the same index that addMemberToModel just computed when ids are
                // unique.
                mSelectedIndex = index;
                return true;
            }
        }
        return false;
    }

    @Override
    protected List<HouseholdMember> getAllMembersInSpotlightDialog() {
        // Every index-based list in this class assumes this call returns the same members in the
        // same order each time.
        return AccountPersonProvider.getInstance(getContext()).getMembers(false);
    }

    /**
     * Left empty: each radio button's listener is attached through ReminderOption instead.
     */
    @Override
    protected void setupCheckBoxListeners() {

    }

    /**
     * Left empty, so the restore path's clearing step does not drop the current selection.
     */
    @Override
    protected void clearModelMembers() {

    }

    @Override
    protected List<RadioButton> getCheckBoxes() {
        return mRadioButtons;
    }

    @Override
    protected List<TextView> getLabels() {
        return mLabels;
    }

    @Override
    protected List<HouseholdMember> getOriginalMembers() {
        List<HouseholdMember> members = new ArrayList<HouseholdMember>(1);
        // If onShow never found a selection, this list contains a single null element.
        members.add(mOriginalMember);
        return members;
    }

    public HouseholdMember getSelectedMember() {
        // Returns null when no member is selected.
        List<HouseholdMember> members = getSelectedMembersFromModel();
        if (!members.isEmpty()) {
            return members.get(0);
        } else {
            return null;
        }
    }

    /**
     * Adds a row with a radio button for each of the given members.
     */
    private void addMemberRadioButtonsForDeviceNotifications(final CoziBaseActivity activity,
            List<HouseholdMember> members, final ViewGroup container, List<TextView> labels,
            List<RadioButton> checkboxes, boolean addSeparators) {
        boolean isFirstMember = true;
        for (HouseholdMember member : members) {
            // Add separator
            if (!isFirstMember || addSeparators) {
                // With addSeparators true, a separator precedes every row including the first;
                // with false, only rows after the first get one.
                activity.getLayoutInflater().inflate(R.layout.form_separator, container);
            }

            // Setup display
            View memberDisplay = activity.getLayoutInflater().inflate(R.layout.member_radio, null);
            FrameLayout icon = memberDisplay.findViewById(R.id.icon);
            ActivityUtils.setupMemberAttendeeDot(icon, activity, member.getColorIndex());

            final TextView name = memberDisplay.findViewById(R.id.name);
            name.setText(member.getName());

            container.addView(memberDisplay);

            // Setup checkbox
            final RadioButton radioButton = memberDisplay.findViewById(R.id.attendee);
            // Only the first row's radio button requests focus.
            if (isFirstMember) {
                radioButton.requestFocus();
                isFirstMember = false;
            }

            // Tapping anywhere on the row checks its button. An already checked button is left
            // alone, so a tap never clears the selection.
            memberDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!radioButton.isChecked()) {
                        radioButton.toggle();
                    }
                }
            });

            // Add to lists
            labels.add(name);
            checkboxes.add(radioButton);

            // Add to array of options
            int index = mAvailableOptions.size();
            // The option's index is its row position, matching the member's position in the member
            // list.
            mAvailableOptions.add(new ReminderOption(index, radioButton));
        }
    }

    private class ReminderOption {
        private final int mIndex;
        private final RadioButton mRadioButton;

        private ReminderOption(int index, RadioButton radioButtonSetting) {
            mIndex = index;
            mRadioButton = radioButtonSetting;
            updateCheckBoxListener();
        }

        private RadioButton getRadioButton() {
            return mRadioButton;
        }

        /**
         * updateCheckBoxes calls this again after detaching listeners, so each resync gives this
         * option a new listener.
         */
        private void updateCheckBoxListener() {
            CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Example: with row 2 selected, checking row 0 unchecks row 2 (whose listener
                    // ignores the false state), sets mSelectedIndex to 0 and calls updateMembers.
                    // Checking the row that is already selected does nothing. Only mSelectedIndex
                    // changes here; mSelectedMember is not assigned in this listener.
                    if (isChecked) {
                        if (mIndex != mSelectedIndex) {
                            if (mSelectedIndex >= 0) {
                                mAvailableOptions.get(mSelectedIndex).getRadioButton().setChecked(false);
                            }
                            mSelectedIndex = mIndex;
                            updateMembers();
                        }
                    }
                }
            };
            mRadioButton.setOnCheckedChangeListener(checkboxListener);
        }
    }

    /**
     * Updates the state of the checkboxes, remove current listeners and reset checkbox state appropriately.
     */
    @Override
    protected void updateCheckBoxes() {
        List<HouseholdMember> householdMembers = getAllMembersInSpotlightDialog();
        int numCheckboxes = householdMembers.size();
        for (int i = 0; i < numCheckboxes; ++i) {
            // The listener is removed first so setChecked below does not run the single-choice
            // logic; it is reattached afterwards.
            getCheckBoxAt(i).setOnCheckedChangeListener(null);
            // Position i is matched to button, label and option i, which relies on all lists
            // having been built from the same member order.
            boolean modelHasMember = modelHasMember(householdMembers.get(i));
            getCheckBoxAt(i).setChecked(modelHasMember);
            TextView label = getLabels().get(i);
            label.setTypeface(modelHasMember ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Update listener, to have correct update rule.
            mAvailableOptions.get(i).updateCheckBoxListener();

        }
    }
}
