/*
 * Shows a greeting card for each household member whose birthday is today. getTodayBirthdayCards
 * gathers today's birthday items from the birthdays calendar when that feature is allowed, drops
 * those with no household member or an already dismissed key, and wraps the rest in cards. A
 * dismissal key joins today's time in milliseconds with the member, and dismissed keys live in one
 * preference string separated by "%@". onDismiss adds this card's key and saves the prior string
 * so onUndoDismiss can put it back.
 */
package com.cyrazo.android.today;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Card to show a birthday greeting on someone's birthday
 */
public class BirthdayDayOfCard extends AbstractCard {
    private final CalendarItem mItem;
    /**
     * Dismissal key, e.g. time 1000 and member "m1" give "1000m1"; it is built the same way as the
     * key in getAllBirthdays, so both dismissal checks compare against what onDismiss writes.
     */
    private final String mDismissInfo;
    private View mView = null;
    /**
     * Preference value before the last onDismiss, kept for onUndoDismiss; null until onDismiss
     * runs.
     */
    private String mPreviousDismissedBirthdays;

    protected static final int MAXIMUM_BIRTHDAY_LIST_ITEMS = 3;

    public BirthdayDayOfCard(CoziTodayListView activity, CoziTodayListAdapter adapter, CalendarItem item) {
        super(activity, adapter);

        mItem = item;

        // unique cacheKey so that we can look it up in the cozi today preferences.
        mDismissInfo = DateUtils.getUncachedToday().getTime() + item.itemDetails.householdMember;
    }

    /**
     * Getter method for todays Birthday Cards
     */
    public static List<BirthdayDayOfCard> getTodayBirthdayCards(CoziTodayListView activity, CoziTodayListAdapter adapter) {
        List<CalendarItem> birthdays = getAllBirthdays(activity);
        List<BirthdayDayOfCard> cards = new ArrayList<BirthdayDayOfCard>();

        // getAllBirthdays returns null when birthdays are not allowed, which yields an empty card
        // list here.
        if (birthdays != null) {
            for (CalendarItem item : birthdays) {
                BirthdayDayOfCard card = new BirthdayDayOfCard(activity, adapter, item);

                if (card.setUpData(null)) {
                    cards.add(card);
                }
            }
        }

        return cards;
    }

    private static List<CalendarItem> getAllBirthdays(CoziBaseActivity activity) {
        if (!ClientConfigurationProvider.getInstance(activity).canAccessFeature(ClientConfiguration.Feature.Birthdays)) {
            return null;
        }

        List<CalendarItem> birthdays = new ArrayList<CalendarItem>();
        CalendarProvider cal = CalendarProvider.getInstance(activity);

        // Today's birthdays
        Date today = DateUtils.getUncachedToday();

        Day todayObject = cal.getDay(today, CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API, true);
        if (todayObject != null && todayObject.getCalendarItems() != null) {
            Set<String> dismissedBirthdays = dismissedBirthdays(activity);

            final long todayMillis = DateUtils.getUncachedToday().getTime();

            for (CalendarItem item : todayObject.getCalendarItems()) {
                String key = String.valueOf(todayMillis) + item.itemDetails.householdMember;

                // An item must be a birthday, have a household member and not be dismissed;
                // today's non-member birthdays are listed by BirthdaysThisWeekCard instead.
                if (item.isBirthday() && item.itemDetails.householdMember != null && !dismissedBirthdays.contains(key)) {
                    birthdays.add(item);
                }
            }
        }

        return birthdays;
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType changedTypes) {
        // If the household member has been dismissed already then dont show the card
        return !dismissedBirthdays(mActivity).contains(mDismissInfo);
    }

    private static Set<String> dismissedBirthdays(CoziBaseActivity activity) {
        final String data = PreferencesUtils.getString(activity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY, "");
        // split takes a regex, but "%@" has no special characters, so it splits on the literal
        // text; an empty preference gives a set holding only the empty string, which matches no
        // key.
        return new HashSet<String>(Arrays.asList(data.split("%@")));
    }

    private void setUpView() {
        ClientConfigurationProvider configuration = ClientConfigurationProvider.getInstance(mActivity);
        AccountPersonProvider people = AccountPersonProvider.getInstance(mActivity);
        // The null member's color index tints the back balloon, while the birthday member's color
        // tints the front balloon.
        int dateColor = configuration.getAttendeeColor(people.getColorIndexForMember((HouseholdMember) null));

        mView = mActivity.getLayoutInflater().inflate(R.layout.cozi_today_birthday_household_day_of, null);

        final String name = mItem.getBirthdayDetails().mDetails.name;
        // For name "Ana" the title is the happy-birthday string, a comma, a line break, then
        // "Ana!".
        final String title = mActivity.getString(R.string.birthday_happy_title) + ", \n" + name + "!";
        ((TextView) mView.findViewById(R.id.birthday_household_day_of_title)).setText(title);

        int color = configuration.getAttendeeColor(people.getColorIndexForMember(mItem.itemDetails.householdMember));

        ((ImageView) mView.findViewById(R.id.back_balloon)).setColorFilter(dateColor);
        ((ImageView) mView.findViewById(R.id.front_balloon)).setColorFilter(color);
    }

    @Override
    public void onCardClick() {
        mActivity.performBirthdaysClick();
    }

    @Override
    public boolean onDismiss() {
        // The old value is read first so onUndoDismiss can restore it exactly.
        mPreviousDismissedBirthdays = PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY, "");
        // The new key goes in front, e.g. "1000m2" with old "1000m1" stores "1000m2%@1000m1"; with
        // an empty old value the string ends in "%@", which split drops as a trailing empty piece.
        String data = mDismissInfo + "%@" + mPreviousDismissedBirthdays;
        PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY, data);
        return true;
    }


    @Override
    public void onUndoDismiss() {
        PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY, mPreviousDismissedBirthdays);
    }

    @Override
    public View getView() {
        // The view is inflated again on every call, so it reflects mItem and the current member
        // colors.
        setUpView();
        return mView;
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to Birthdays";
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Happy Bday";
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }
}
