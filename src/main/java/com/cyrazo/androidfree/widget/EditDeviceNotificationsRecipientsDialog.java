/*
 * Lets the user pick one household member to receive device notifications, shown as a column of
 * radio rows inside an inline edit dialog. setupViews runs from the base constructor and builds
 * one row per member. It then preselects either the member stored in preferences or the
 * household's first adult. The radio list, the label list and mAvailableOptions all follow the
 * order of getAllMembersInSpotlightDialog, and updateCheckBoxes relies on that shared order. Each
 * radio's ReminderOption listener keeps a single button checked and records mSelectedIndex, while
 * displayMembers mirrors mSelectedMember into the summary views and mNamesTextView.
 */
package com.cyrazo.androidfree.widget;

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

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EditDeviceNotificationsRecipientsDialog extends EditMembersDialog{
    private static final String SELECTED_HOUSEHOLD_MEMBER_ID_KEY = "selectedHouseholdMemberKey";
    private static final String SELECTED_INDEX_KEY = "selectedIndexKey";

    /**
     * The chosen member, or null before any choice; getSelectedMembersFromModel turns it into a
     * list of zero or one entries.
     */
    private HouseholdMember mSelectedMember;
    /**
     * Member that was selected when onShow last ran, reported by getOriginalMembers.
     */
    private HouseholdMember mOriginalMember;
    private TextView mNamesTextView;
    private List<RadioButton> mRadioButtons;
    private List<TextView> mLabels;
    private LinearLayout mRecipientsWrapper;
    private Household mHousehold;
    /**
     * One entry per radio row, at the same index as that row's member.
     */
    private List<ReminderOption> mAvailableOptions;
    /**
     * Position of the checked row in the member list, -1 until a choice is made; ReminderOption
     * listeners compare their own index against it.
     */
    private int mSelectedIndex;

    public EditDeviceNotificationsRecipientsDialog(Activity activity, int dialogId,
            ScrollView scrollView, ViewGroup displayViews, TextView namesTextView) {
        super(activity, dialogId, R.layout.device_notifications_members, scrollView, displayViews);
        mNamesTextView = namesTextView;
        // The base constructor calls setupViews before this body runs, so mNamesTextView is still
        // null at that point; displayMembers writes to it and can only run after the assignment
        // above. These fields have no initializers, so the values set in setupViews are kept once
        // super returns.
        displayMembers();
    }

    @Override
    protected void setupViews(int layoutId) {
        // Runs from the base constructor. mHousehold must be set before
        // getAllMembersInSpotlightDialog reads it through getHousehold. mAvailableOptions must
        // also exist before the rows are built, because each row appends a ReminderOption.
        super.setupViews(layoutId);
        mRecipientsWrapper = (LinearLayout) findViewById(R.id.recipients_wrapper);
        mHousehold = HouseholdProvider.getInstance(getContext()).getHousehold();
        mRadioButtons = new ArrayList<RadioButton>();
        mLabels = new ArrayList<TextView>();
        mSelectedMember = null;
        mSelectedIndex = -1;
        mAvailableOptions = new ArrayList<ReminderOption>();
        addMemberRadioButtonsForDeviceNotifications(getActivity(),
                getAllMembersInSpotlightDialog(), mRecipientsWrapper,
                mLabels, mRadioButtons, true);

        // When notifications are on, the stored member id is tried first; if it matches no member,
        // or notifications are off, the first adult is used.
        boolean preferencesCheckboxOn = PreferencesUtils.getBoolean(getActivity(),
                PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_ON, false);
        if (preferencesCheckboxOn) {
            String selectedMemberId = PreferencesUtils.getString(getActivity(),
                    PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
            if (!selectMember(selectedMemberId)) {
                selectDefaultValue();
            }
        } else {
            selectDefaultValue();
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle ret = super.onSaveInstanceState();
        // mSelectedMember is dereferenced here, so a member must be selected when state is saved.
        ret.putString(SELECTED_HOUSEHOLD_MEMBER_ID_KEY, mSelectedMember.getId());
        ret.putInt(SELECTED_INDEX_KEY, mSelectedIndex);
        return ret;
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mSelectedIndex = savedInstanceState.getInt(SELECTED_INDEX_KEY);
            String checkedHouseholdMemberId = savedInstanceState.getString(SELECTED_HOUSEHOLD_MEMBER_ID_KEY);
            clearModelMembers();
            for (HouseholdMember member : getAllMembersInSpotlightDialog()) {
                if (member.getId().equals(checkedHouseholdMemberId)) {
                    addMemberToModel(member);
                }
            }
        }
        updateCheckBoxes();
        displayMembers();
    }

    @Override
    protected void onShow(View source) {
        updateCheckBoxes();

        List<HouseholdMember> originalMembers = new ArrayList<HouseholdMember>(getSelectedMembersFromModel());
        if (!originalMembers.isEmpty()) {
            mOriginalMember = originalMembers.get(0);
        }
    }

    @Override
    protected void displayMembers() {
        List<HouseholdMember> selectedMembers = getSelectedMembersFromModel();
        PredicateLayout displayLayout = (PredicateLayout) findDisplayViewById(R.id.attendees);
        LinearLayout row0 = (LinearLayout) findViewById(R.id.attendees0);
        Activity activity = getActivity();
        Resources resources = activity.getResources();
        displayLayout.removeAllViews();
        ActivityUtils.addAttendeeDisplay(activity, selectedMembers,
                resources.getColor(R.color.cozi_dark_gray_text_v2),
                displayLayout, R.layout.member_large, null);

        row0.removeAllViews();

        ActivityUtils.addAttendeeDisplay(activity, selectedMembers,
                resources.getColor(R.color.cozi_dark_gray_text_v2),
                row0, R.layout.member_large, null);

        List<String> memberNames = new ArrayList<String>();
        for (HouseholdMember member : getSelectedMembersFromModel()) {
            memberNames.add(member.getName());
        }
        resources = getResources();
        String namesForTextBlock = StringUtils.join(resources, memberNames);

        String text = resources.getString(
                R.string.message_device_notifications_on, namesForTextBlock);
        mNamesTextView.setText(text);

    }

    @Override
    protected List<HouseholdMember> getSelectedMembersFromModel() {
        List<HouseholdMember> list = new ArrayList<HouseholdMember>(1);

        if (mSelectedMember != null) {
            list.add(mSelectedMember);
        }

        return list;
    }

    @Override
    protected boolean modelHasMember(HouseholdMember householdMember) {
        String householdMemberId = householdMember.getId();
        return mSelectedMember.getId().equals(householdMemberId);
    }

    @Override
    protected void clearModelMembers() {
        // There is no adding members to the model. Selecting a member replaces the existing one.
    }

    @Override
    protected void addMemberToModel(HouseholdMember householdMember) {
        mSelectedMember = householdMember;

        List<HouseholdMember> householdMembers = getAllMembersInSpotlightDialog();
        for (int i = 0; i < householdMembers.size(); i++) {
            if (householdMembers.get(i).getId().equals(householdMember.getId())) {
                mSelectedIndex = i;
            }
        }
    }

    @Override
    protected void setupCheckBoxListeners() {
        // Do nothing. Listeners are set in addMemberRadioButtonsForDeviceNotifications(..)
    }

    private void selectDefaultValue() {
        // get(0) is called on the adults list, so the household needs at least one adult.
        List<HouseholdMember> adults = mHousehold.getAdults();
        addMemberToModel(adults.get(0));
        mSelectedIndex = 0;
    }

    /**
     * Linear search by id over the full member list, with count tracking the position so
     * mSelectedIndex lines up with the row order. Returns false when no member has the id, which
     * lets setupViews fall back to the default.
     */
    private boolean selectMember(String selectedMemberId) {
        boolean found = false;
        int count = 0;
        for (HouseholdMember householdMember : getAllMembersInSpotlightDialog()) {
            if (selectedMemberId.equals(householdMember.getId())) {
                addMemberToModel(householdMember);
                mSelectedIndex = count;
                found = true;
                break;
            }
            count++;
        }
        return found;
    }

    @Override
    protected List<HouseholdMember> getAllMembersInSpotlightDialog() {
        return getHousehold().getMembers(false);
    }

    @Override
    protected List<RadioButton> getCheckBoxes() {
        return mRadioButtons;
    }

    @Override
    protected Household getHousehold() {
        return mHousehold;
    }

    @Override
    protected List<TextView> getLabels() {
        return mLabels;
    }

    @Override
    protected List<HouseholdMember> getOriginalMembers() {
        // Wraps mOriginalMember in a one-element list; if onShow found no selection, that element
        // is null.
        List<HouseholdMember> originalMembers = new ArrayList<HouseholdMember>(1);
        originalMembers.add(mOriginalMember);
        return originalMembers;
    }

    /**
     * Current choice, or null when nothing is selected.
     */
    public HouseholdMember getSelectedMember() {
        List<HouseholdMember> selectedMembersFromModel = getSelectedMembersFromModel();
        return !selectedMembersFromModel.isEmpty() ? selectedMembersFromModel.get(0) : null;
    }

    /**
     * Called once while the dialog's views are set up.
     */
    private void addMemberRadioButtonsForDeviceNotifications(CoziBaseActivity activity,
            List<HouseholdMember> householdMembers, final ViewGroup container,
            List<TextView> labels, List<RadioButton> radioButtons, boolean showFirstSeparator) {

        // Gray radio drawables are used when the client configuration asks for the gray accent.
        final ClientConfigurationProvider clientConfigurationProvider =
                ClientConfigurationProvider.getInstance(activity);
        final boolean useGrayButtons = clientConfigurationProvider.useGrayAccentColor();

        boolean isFirst = true;
        for (HouseholdMember member : householdMembers) {
            // A separator precedes every row except the first, which gets one only when
            // showFirstSeparator is true. The separator is inflated with the container as root, so
            // it is attached at once, while the row is inflated detached and added explicitly
            // below.
            if (!isFirst || showFirstSeparator) {
                activity.getLayoutInflater().inflate(R.layout.form_separator, container);
            }

            View layout = activity.getLayoutInflater().inflate(R.layout.member_radio, null);

            FrameLayout frame = (FrameLayout) layout.findViewById(R.id.icon);
            ActivityUtils.setupMemberAttendeeDot(frame, activity, member.getColorIndex());

            final TextView text = (TextView) layout.findViewById(R.id.name);
            text.setText(member.getName());

            container.addView(layout);

            final RadioButton radioButton = (RadioButton) layout.findViewById(R.id.attendee);

            if (useGrayButtons) {
                radioButton.setButtonDrawable(R.drawable.list_checkbox_gray);
            }

            // Only the first row's radio requests focus.
            if (isFirst) {
                radioButton.requestFocus();
                isFirst = false;
            }

            // Tapping anywhere on the row checks its radio. A checked radio is never toggled off,
            // so tapping the current choice changes nothing.
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!radioButton.isChecked()) {
                        radioButton.toggle();
                    }
                }
            });

            // labels, radioButtons and mAvailableOptions grow together, so index i in each refers
            // to the i-th member.
            labels.add(text);
            radioButtons.add(radioButton);

            // The option index is the list size before the add, which equals the row's position:
            // the third row gets index 2.
            int count = mAvailableOptions.size();

            mAvailableOptions.add(new ReminderOption(count, radioButton));
        }
    }

    /**
     * Pairs a row's position with its radio and owns that radio's check listener, so
     * updateCheckBoxes can detach it and reinstall it.
     */
    private class ReminderOption {
        private int mIndex;
        private RadioButton mRadioButton;

        private ReminderOption(int index, final RadioButton radioButton) {
            mIndex = index;
            mRadioButton = radioButton;
            updateCheckBoxListener();
        }

        private RadioButton getRadioButton() {
            return mRadioButton;
        }

        private void updateCheckBoxListener() {
            CompoundButton.OnCheckedChangeListener listener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Acts only when a different row becomes checked. The previously checked
                        // radio is cleared by hand to keep a single selection; its own listener
                        // then fires with isChecked false and does nothing.
                        if (isChecked && mIndex != mSelectedIndex) {

                            // mSelectedIndex is -1 before any choice, leaving no earlier radio to
                            // clear.
                            if (mSelectedIndex >= 0) {
                                mAvailableOptions.get(mSelectedIndex).getRadioButton().setChecked(
                                        false);
                            }

                            mSelectedIndex = mIndex;
                            updateMembers();
                        }
                    }
            };

            mRadioButton.setOnCheckedChangeListener(listener);
        }
    }

    @Override
    protected void updateCheckBoxes() {
        List<HouseholdMember> allMembers = getAllMembersInSpotlightDialog();
        int size = allMembers.size();

        for (int i = 0; i < size; i++) {
            getCheckBoxAt(i).setOnCheckedChangeListener(null);
            boolean memberChecked = modelHasMember(allMembers.get(i));
            getCheckBoxAt(i).setChecked(memberChecked);
            ((TextView)getLabels().get(i)).setTypeface(memberChecked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

            mAvailableOptions.get(i).updateCheckBoxListener();
        }
    }
}
