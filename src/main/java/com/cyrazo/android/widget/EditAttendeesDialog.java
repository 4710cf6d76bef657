package com.cyrazo.android.widget;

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

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.data.model.EditAttendeesItem;
import com.cyrazo.data.model.HouseholdMember;

import java.util.ArrayList;
import java.util.List;

/**
 * View to show and edit which of the authorized users are attendees of the current calendar item
 */
public class EditAttendeesDialog extends EditMembersDialog {
    private EditAttendeesItem mCalendarItem = null;
    private AccountPersonProvider mAccountPersonProvider;
    private LinearLayout mAttendeesWrapper;
    private List<CheckBox> mCheckBoxes;
    private List<TextView> mLabels;
    private boolean mIsBDay = false;

    public interface AttendeesChangedListener {
        void onAttendeesChanged();
    }

    private List<AttendeesChangedListener> mAttendeesChangedListeners;

    private List<HouseholdMember> mOriginalMembers;

    /**
     * @param context - Activity context
     * @param dialogId - The dialogId for this dialog.
     * @param eMember - the scroll view passed to the edit dialog.
     * @param displayWrapper - the view that contains the display views
     */
    public EditAttendeesDialog(Activity context, int dialogId, ScrollView eMember, RelativeLayout displayWrapper,
                               boolean isBDay, EditAttendeesItem calendarItem) {
        super(context, dialogId, R.layout.edit_calendaritem_attendees, eMember, displayWrapper);

        mCalendarItem = calendarItem;
        mAttendeesChangedListeners = new ArrayList<AttendeesChangedListener>();
        mOriginalMembers = new ArrayList<HouseholdMember>();
        mIsBDay = isBDay;
        // Runs after the fields above are set, because displayMembers reads mCalendarItem and
        // mIsBDay.
        displayMembers();
    }

    @Override
    protected void setupViews(int layoutId) {
        super.setupViews(layoutId);

        mAttendeesWrapper = findViewById(R.id.attendees_wrapper);
        mAccountPersonProvider = AccountPersonProvider.getInstance(getContext());

        mCheckBoxes = new ArrayList<CheckBox>();
        mLabels = new ArrayList<TextView>();
        // The checkbox and label lists are filled in member order, so index i of each list matches
        // member i, and index 0 is the ALL entry.
        ActivityUtils.addMemberCheckBoxes(getActivity(), getAllMembersInSpotlightDialog(), mAttendeesWrapper, mLabels, mCheckBoxes, true);
    }

    /**
     * after state is restored, re-sync the checkboxes with the model
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        updateCheckBoxes();
    }

    /**
     * remember the members the model has when the dialog is shown, then
     * update the checkboxes.
     */
    @Override
    protected boolean onShow(View v) {
        // Snapshot of which members the model held when the dialog opened, taken before the
        // checkboxes are re-synced.
        getOriginalMembers().clear();
        List<HouseholdMember> allHMembers = getAllMembersInSpotlightDialog();
        for( int i=0 ; i < allHMembers.size(); i++) {
            if(modelHasMember(allHMembers.get(i)))
                getOriginalMembers().add(allHMembers.get(i));
        }
        updateCheckBoxes();
        return true;
    }

    /**
     * display the person or people the appointment is for.
     */
    @Override
    protected void displayMembers() {
        PredicateLayout displayViews2;
        if (mIsBDay) {
            ((TextView)findViewById(R.id.label_attendees)).setText(R.string.label_birthday_attendees);
            displayViews2 = (PredicateLayout) findDisplayViewById(R.id.birthday_attendees);
        } else {
            displayViews2 = (PredicateLayout) findDisplayViewById(R.id.attendees);
        }
        List<HouseholdMember> attendees = getSelectedMembersFromModel();

        LinearLayout names0 = findViewById(R.id.attendees0);
        LinearLayout names1 = findViewById(R.id.attendees1);
        Activity context = getActivity();
        Resources res = context.getResources();
        displayViews2.removeAllViews();
        ActivityUtils.addAttendeeDisplay(context, attendees, res.getColor(R.color.cozi_dark_gray_text_v2, null), displayViews2, R.layout.member_large, null);
        names0.removeAllViews();
        names1.removeAllViews();
        // With more than three attendees the names split into two columns at size/2; for example 5
        // attendees gives 2 in the first column and 3 in the second.
        if (attendees.size() > 3) {
            names1.setVisibility(View.VISIBLE);
            int mid = attendees.size()/2;
            List<HouseholdMember> attendees0 = attendees.subList(0, mid);
            List<HouseholdMember> attendees1 = attendees.subList(mid, attendees.size());
            ActivityUtils.addAttendeeDisplay(context, attendees0, res.getColor(R.color.cozi_dark_gray_text_v2, null), names0, R.layout.member_large, null);
            ActivityUtils.addAttendeeDisplay(context, attendees1, res.getColor(R.color.cozi_dark_gray_text_v2, null), names1, R.layout.member_large, null);
        } else {
            names1.setVisibility(View.GONE);
            ActivityUtils.addAttendeeDisplay(context, attendees, res.getColor(R.color.cozi_dark_gray_text_v2, null), names0, R.layout.member_large, null);
        }
    }

    /**
     * when you check ALL, then all the other members get checked, but if then you uncheck one
     * then all also gets unchecked.
     */
    private void setupAllMemberListener() {
        // The member count is captured once, so members added later are not toggled by ALL.
        final int memberCount = mAccountPersonProvider.getMembers( true ).size();
        getCheckBoxAt(0).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting each member box also fires its member listener, which re-syncs ALL and
                // updates the model once per box.
                for(int i=1;i<memberCount;++i)
                {
                    getCheckBoxAt(i).setChecked(isChecked);
                }
                updateMembers();
            }
        });
    }

    /**
     * checkboxes representing users of the application.
     */
    @Override
    protected void setupCheckBoxListeners() {
        setupAllMemberListener();

        CompoundButton.OnCheckedChangeListener memberListener = new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox chk = (CheckBox) getCheckBoxAt(0);
                // The ALL listener is detached while ALL is set from the member states; otherwise
                // checking ALL would cascade to every other member.
                chk.setOnCheckedChangeListener(null);
                chk.setChecked(allMembersChecked());
                //if we temporarily set it to null, then relisten
                setupAllMemberListener();
                updateMembers();
            }
        };
        //start at 1 because the first checkbox is ALL
        for(int i=1;i<getAllMembersInSpotlightDialog().size();++i)
        {
            getCheckBoxAt(i).setOnCheckedChangeListener(memberListener);
        }
    }

    /**
     * are all users checked currently
     * @return true if all members are checked
     */
    private boolean allMembersChecked() {
        //start at 1 because the first checkbox is ALL
        for(int i=1;i<getAllMembersInSpotlightDialog().size();++i) {
            if(!getCheckBoxAt(i).isChecked())
                return false;
        }

        return true;
    }

    /**
     * is the all users checkbox showing checked
     * @return true if the ALL checkbox is checked
     */
    private boolean isAllMemberChecked() {
        return getCheckBoxAt(0).isChecked();
    }

    /**
     * Update the members after a checkbox has been checked/unchecked
     */
    @Override
    protected void updateMembers() {
        //first clear members
        clearModelMembers();

        List<HouseholdMember> allAuthUserHHMembers = getAllMembersInSpotlightDialog();

        // When ALL is checked, only the ALL member at index 0 is stored in the model instead of
        // each individual.
        if (isAllMemberChecked()) {
            HouseholdMember hm = allAuthUserHHMembers.get(0);
            addMemberToModel(hm);
        } else {
            for (int i = 0; i < allAuthUserHHMembers.size(); i++) {
                if (getCheckBoxAt(i).isChecked()) {
                    HouseholdMember hm = allAuthUserHHMembers.get(i);
                    addMemberToModel(hm);
                }
            }
        }

        // Set the typeface to bold
        for (int i = 0; i < mLabels.size(); ++i) {
            TextView tv = mLabels.get(i);
            tv.setTypeface(getCheckBoxAt(i).isChecked() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }

        // Display the changed members.
        displayMembers();

        for(AttendeesChangedListener listener : mAttendeesChangedListeners) {
            listener.onAttendeesChanged();
        }
    }

    public void addAttendeesChangedListener(AttendeesChangedListener listener) {
        mAttendeesChangedListeners.add(listener);
    }

    @Override
    protected List<CheckBox> getCheckBoxes() {
        return mCheckBoxes;
    }

    @Override
    protected List<TextView> getLabels() {
        return mLabels;
    }

    @Override
    protected List<HouseholdMember> getSelectedMembersFromModel() {
        return mCalendarItem.getAttendeeSet(mAccountPersonProvider.getAllHouseholdMember(), mAccountPersonProvider.getMembers(false), true);
    }

    @Override
    protected boolean modelHasMember(HouseholdMember hm) {
        return mCalendarItem.hasAttendee(hm);
    }

    protected boolean modelHasAllSelected() {
        // If the number of attendees is equal to the number of members of the household, the All member
        // is checked.
        int numAttendees = mCalendarItem.getAttendeeSet(mAccountPersonProvider.getAllHouseholdMember(), mAccountPersonProvider.getMembers(false), false).size();
        // One is subtracted because the list includes the ALL entry, e.g. 5 entries means 4 real
        // members.
        int numMembers = getAllMembersInSpotlightDialog().size() - 1;
        return numAttendees == numMembers;
    }

    @Override
    protected void clearModelMembers() {
        mCalendarItem.clearAttendees();
    }

    @Override
    protected void addMemberToModel(HouseholdMember hm) {
        mCalendarItem.addAttendee(hm);
    }

    @Override
    protected List<HouseholdMember> getOriginalMembers() {
        return mOriginalMembers;
    }

    @Override
    protected List<HouseholdMember> getAllMembersInSpotlightDialog() {
        return mAccountPersonProvider.getMembers(true);
    }

    /**
     * make the modal checkboxes correct
     */
    @Override
    protected void updateCheckBoxes() {
        List<HouseholdMember> allAuthUserHHMembers = getAllMembersInSpotlightDialog();
        boolean modelAllIsChecked = modelHasAllSelected();

        int size = allAuthUserHHMembers.size();
        for (int i=0; i < size ; ++i) {
            // Listeners are removed before each setChecked so that syncing from the model does not
            // write back to it; they are reattached afterward.
            getCheckBoxAt(i).setOnCheckedChangeListener(null);
            boolean bChecked = (modelAllIsChecked || modelHasMember(allAuthUserHHMembers.get(i)));
            getCheckBoxAt(i).setChecked(bChecked);
            TextView tv = getLabels().get(i);
            tv.setTypeface(bChecked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        }
        setupCheckBoxListeners();
    }


}
