/*
 * Builds one today-list card per current-day birthday of a household member that has not been
 * dismissed today. getTodayBirthdayCards reads today from the birthdays calendar and filters it
 * against a stored list of dismiss keys separated by "%@". It then keeps each card whose setUpData
 * agrees. getView inflates a greeting with two tinted balloons. onDismiss prepends the card's key
 * to the stored list and remembers the old value, which onUndoDismiss writes back, so an undo must
 * follow a dismiss on the same card.
 */
package com.cyrazo.android.home.home.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.DateUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Display birthday cards for today's birthdays
 */
public class BirthdayDayOfCard extends AbstractCard {
    protected static final int MAXIMUM_BIRTHDAY_LIST_ITEMS = 3;
    private final CalendarItem mItem;
    /**
     * Dismiss key: today's time value in milliseconds followed by the member, so time 5000 and
     * member m1 give "5000m1". getAllBirthdays builds keys the same way, so both checks match only
     * while getUncachedToday() returns the same value.
     */
    private final String mDismissInfo;
    private View mView = null;
    /**
     * Preference value read just before the last onDismiss, kept for onUndoDismiss to restore.
     */
    private String mPreviousDismissedBirthdays;

    public BirthdayDayOfCard(TodayActivity activity, CoziTodayListAdapter adapter, CalendarItem calendarItem) {
        super(activity, adapter);
        mItem = calendarItem;

        mDismissInfo = DateUtils.getUncachedToday().getTime() + mItem.itemDetails.householdMember;
    }

    public static List<BirthdayDayOfCard> getTodayBirthdayCards(TodayActivity activity, CoziTodayListAdapter adapter) {

        List<CalendarItem> allBirthdays = getAllBirthdays(activity);
        List<BirthdayDayOfCard> birthdays = new ArrayList<BirthdayDayOfCard>();
        // A null list means the birthdays feature is off for this client, and the caller gets an
        // empty card list.
        if (allBirthdays == null) {
            return birthdays;
        }

        for (CalendarItem event : allBirthdays) {
            BirthdayDayOfCard birthdayCard = new BirthdayDayOfCard(activity, adapter, event);
            // Keeps the card only if its own key is absent from the dismissed set as stored at
            // this moment.
            if (birthdayCard.setUpData(null)) {
                birthdays.add(birthdayCard);
            }
        }

        return birthdays;
    }

    private static List<CalendarItem> getAllBirthdays(CoziBaseActivity activity) {

        // Feature gate; the only path that returns null.
        if (!ClientConfigurationProvider.getInstance(activity).canAccessFeature(ClientConfiguration.Feature.Birthdays)) {
            return null;
        }

        List<CalendarItem> daysItems = new ArrayList<CalendarItem>();
        Date date = DateUtils.getUncachedToday();

        CalendarProvider calendarProvider = CalendarProvider.getInstance(activity);

        Day d = calendarProvider.getDay(date,
                CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API,
                true);

        // A missing day or item list leaves the result empty rather than null.
        if (d != null && d.getCalendarItems() != null) {

            // Check if we have dismissed this birthday
            Set<String> dismissedBirthdays = dismissedBirthdays(activity);

            long current = DateUtils.getUncachedToday().getTime();

            // Add in all calendar items to the cards structure
            for (CalendarItem ci : d.getCalendarItems()) {
                // check if the birthday id is in dismissed list
                String birthdayName = current + ci.itemDetails.householdMember;
                // Do not add in if we have dismissed birthdays
                if (ci.isBirthday() && ci.itemDetails.householdMember != null && !dismissedBirthdays.contains(birthdayName)) {
                    daysItems.add(ci);
                }
            }
        }

        return daysItems;
    }

    private static Set<String> dismissedBirthdays(CoziBaseActivity activity) {
        String dismissedBirthdays = PreferencesUtils.getString(activity, CoziPreferenceKey.COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY, "");
        // Splits the stored list on "%@". String.split drops trailing empty pieces, so "5000m1%@"
        // yields just {"5000m1"}.
        Set<String> dismissedBirthdaysSet = new HashSet<String>(Arrays.asList(dismissedBirthdays.split("%@")));
        return dismissedBirthdaysSet;
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType dataType) {
        Set<String> dismissedBirthdays = dismissedBirthdays(mActivity);

        //if the birthday is not in the dismissed list then we show this card
        if (!dismissedBirthdays.contains(mDismissInfo)) {
            return true;
        }
        return false;
    }

    private void setUpView() {
        ClientConfigurationProvider config = ClientConfigurationProvider.getInstance(mActivity);
        // The back balloon uses the color for a null member, while the front balloon below uses
        // the birthday member's color.
        int backBalloonColorId = config.getAttendeeColor(
                AccountPersonProvider.getInstance(mActivity).getColorIndexForMember((HouseholdMember) null));
        // Inflated without a parent, as a new view on each setUpView call.
        mView = mActivity.getLayoutInflater().inflate(R.layout.cozi_today_birthday_household_day_of, null);

        // The title is the localized greeting, a comma, a line break, the person's name and "!".
        String birthdayWishes = mActivity.getString(R.string.birthday_happy_title) + ", \n" + mItem.getBirthdayDetails().mDetails.name + "!";
        ((TextView) mView.findViewById(R.id.birthday_household_day_of_title)).setText(birthdayWishes);

        int frontBalloonColorId = config.getAttendeeColor(
                AccountPersonProvider.getInstance(mActivity).getColorIndexForMember(mItem.itemDetails.householdMember));

        ((ImageView) mView.findViewById(R.id.back_balloon)).setColorFilter(backBalloonColorId);
        ((ImageView) mView.findViewById(R.id.front_balloon)).setColorFilter(frontBalloonColorId);
    }

    @Override
    public void onCardClick() {
        mActivity.showBirthday();
    }


    @Override
    public boolean onDismiss() {
        //get the previous value of the dismissed birthday
        mPreviousDismissedBirthdays = PreferencesUtils.getString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY, "");

        //create a unique dismissed key for this birthday and add it to the set.
        String dismissedBirthdays = mDismissInfo + "%@" + mPreviousDismissedBirthdays;

        PreferencesUtils.putString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY, dismissedBirthdays);
        return true;
    }

    @Override
    public void onUndoDismiss() {
        // Writes back the exact value read by the preceding onDismiss, dropping the key it added.
        PreferencesUtils.putString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY, mPreviousDismissedBirthdays);
    }

    @Override
    public View getView() {
        // The view is rebuilt on every call, so colors and name reflect the current provider
        // state.
        setUpView();
        return mView;
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Happy Bday";
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to Birthdays";
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }
}
