/*
 * Lets the user choose whose birthday a calendar item marks: either a household member, held as an
 * id, or a free-text name, held as a null id. onShow snapshots the current id, and the checkbox,
 * the member list and setBirthdayBratId all change the working id and redraw at once. On close, a
 * discard restores the snapshot, while a save writes either the member's id and name or the typed
 * name into the item's birthday details before the base class finishes closing.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog to edit the birthday brat.
 */
public class EditBirthdayBratDialog extends EditDialog implements View.OnClickListener {

    private static final String LOG_TAG = "EditBirthdayBratDialog";

    private Household mHousehold;
    /**
     * The working selection; null means "not a household member", and displayBirthdayBrat switches
     * between the two views on exactly that test.
     */
    private String mNewBratId;
    /**
     * The id captured when the dialog is shown; closeEdit(false) copies it back into the working
     * selection.
     */
    private String mOriginalBratId;
    private CheckBox mIsMemberBox;
    private TextView mNonMemberDialog;
    private CalendarItem mCalendarItem;

    public EditBirthdayBratDialog(Activity context, int dialogId, ScrollView eMember, RelativeLayout displayWrapper,
                                  CalendarItem calendarItem) {
        super(context, dialogId, R.layout.edit_birthday_brat, eMember, displayWrapper);

        mCalendarItem = calendarItem;
    }

    @Override
    protected void onShow(View v) {
        super.onShow(v);

        mOriginalBratId = mNewBratId;
    }

    @Override
    public void show() {
        super.show();
        Runnable r = new Runnable() {
            public void run() {
                displayBirthdayBrat();
            }
        };
        android.os.Handler handler = new android.os.Handler();
        // The first redraw is posted 300 ms after showing rather than run straight away.
        handler.postDelayed(r, 300);
    }

    @Override
    protected void setupViews(int layoutId) {
        super.setupViews(layoutId);

        // The household is fetched once here and used later for name matching, member lookup and
        // the member list.
        mHousehold = HouseholdProvider.getInstance(getContext()).getHousehold();

        mIsMemberBox = (CheckBox) findViewById(R.id.brat_is_household_member);
        mNonMemberDialog = (TextView) findViewById(R.id.view_whose_birthday);

        mIsMemberBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String memID = null;
                // When a member is already selected, memID stays null and the click switches to
                // non-member mode. Otherwise the typed name is matched to the closest member. If
                // no member matches, the id stays null and the redraw leaves the box unchecked.
                if(mNewBratId == null) {
                    HouseholdMember householdMember = mHousehold.getClosestMemberForName(mNonMemberDialog.getText().toString().trim());
                    if(householdMember!= null) {
                        memID = householdMember.getId();
                    }
                }
                setBirthdayBratId(memID);
            }
        });
    }

    /**
     * Every change of selection goes through here, so the display never lags behind the working
     * id.
     */
    public void setBirthdayBratId(String id) {
        mNewBratId = id;
        displayBirthdayBrat();
    }

    public String getBirthdayBratId() {
        return mNewBratId;
    }

    private static final String STATE_ORIG_BRAT = "origBrat";

    @Override
    public Bundle onSaveInstanceState() {
        Bundle ret = super.onSaveInstanceState();

        // The snapshot is stored so that a discard after the dialog is recreated still restores
        // the id from when it was shown.
        ret.putString(STATE_ORIG_BRAT, mOriginalBratId);

        return ret;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mOriginalBratId = savedInstanceState.getString(STATE_ORIG_BRAT);
    }

    protected void closeKeyboard(View view ) {
        LogUtils.d(LOG_TAG, "Closed soft keyboard");
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void openKeyboard(View view ) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Redraws both the display area and the dialog from the working id, and also sets the checkbox
     * to match, overriding the user's own toggle.
     */
    private void displayBirthdayBrat() {
        boolean isMember = (mNewBratId != null);

        mIsMemberBox.setChecked(isMember);
        PredicateLayout displayLayout = (PredicateLayout) findDisplayViewById(R.id.birthday_brat_household_member);
        RelativeLayout dialogLayout = (RelativeLayout) findViewById(R.id.birthday_brat_household_wrapper);
        TextView displayNonMember = (TextView) findDisplayViewById(R.id.view_birthday_brat);
        TextView labelTextView = (TextView) findViewById(R.id.label_name); // Nonmember name display label.
        ViewGroup multiDisplayLayout = (ViewGroup) findViewById(R.id.birthday_brat_wrapper);
        if(isMember) {
            Activity context = getActivity();
            Resources res = context.getResources();
            displayLayout.removeAllViews();
            // Both containers are cleared first so that repeated redraws don't stack duplicate
            // member views.
            multiDisplayLayout.removeAllViews();

            List<HouseholdMember> currentBirthdayBrat = new ArrayList<HouseholdMember>();
            currentBirthdayBrat.add(mHousehold.getMember(mNewBratId));
            ActivityUtils.addBirthdayDisplay(context, currentBirthdayBrat, res.getColor(R.color.cozi_dark_gray_text_v2),
                    displayLayout, R.layout.birthday_member_large, null);
            // The full member list is drawn with this dialog as click listener, so tapping a
            // member reaches onClick with that member's id as the view tag.
            ActivityUtils.addBirthdayDisplay(context, mHousehold.getMembers(false), mNewBratId,
                    res.getColor(R.color.cozi_dark_gray_text_v2),
                    multiDisplayLayout, R.layout.member_birthday_brat, this, true,
                    true);
            displayLayout.setVisibility(View.VISIBLE);
            dialogLayout.setVisibility(View.VISIBLE);
            displayNonMember.setVisibility(View.GONE);
            mNonMemberDialog.setVisibility(View.GONE);
            labelTextView.setVisibility(View.GONE);
            closeKeyboard(mNonMemberDialog);
        } else {
            displayLayout.setVisibility(View.GONE);
            dialogLayout.setVisibility(View.GONE);
            // The non-member fields are refilled from the calendar item's stored name on each
            // redraw, so text typed but not yet saved is replaced.
            mNonMemberDialog.setText(mCalendarItem.getBirthdayDetails().mDetails.name);
            displayNonMember.setText(mCalendarItem.getBirthdayDetails().mDetails.name);
            displayNonMember.setVisibility(View.VISIBLE);
            mNonMemberDialog.setVisibility(View.VISIBLE);
            labelTextView.setVisibility(View.VISIBLE);
            // The keyboard is opened for the name field here and closed in the member branch, so
            // it follows the current mode.
            openKeyboard(mNonMemberDialog);
        }
    }

    @Override
    protected void closeEdit(boolean save) {
        // On discard the original id, which may be null, is restored and nothing is written into
        // the birthday details.
        if(!save) {
            mNewBratId = mOriginalBratId;   //Restore the original when discarding changes
        } else {
            String newID = getBirthdayBratId();
            // For a null id or an unknown id this lookup finds no member, and the save falls back
            // to the trimmed text of the name field.
            HouseholdMember newMember = mHousehold.getMember(newID);
            String bdayString = mActivity.getResources().getString(R.string.birthday_possessive);
            if(newMember != null) {
                String newName =  newMember.getName();
                mCalendarItem.getBirthdayDetails().setBirthdayHouseholdMemberID(newID, newName, bdayString);
            } else {
                mCalendarItem.getBirthdayDetails().setBirthdayName(mNonMemberDialog.getText().toString().trim(), bdayString);
            }
        }
        // The base close runs only after the calendar item has been updated or the snapshot
        // restored.
        super.closeEdit(save);
    }

    @Override
    public void onClick(View v) {
        // Member views carry their member id as a String tag; clicking one selects that member and
        // redraws.
        setBirthdayBratId((String) v.getTag());
    }
}
