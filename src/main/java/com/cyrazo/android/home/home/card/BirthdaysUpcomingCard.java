/*
 * Builds a Today-screen card listing birthdays that fall 21 to 31 days ahead, shown while at least
 * one of them has not been dismissed. setUpData scans the birthdays calendar day by day and fills
 * two parallel lists, the items and possessive names, and sets the article flag. getView turns
 * those lists into a fresh view with a title, a coloured icon, one or more detail rows and an
 * optional random article link. onDismiss stores the ids of the birthdays shown in preferences,
 * and onUndoDismiss puts the earlier string back.
 */
package com.cyrazo.android.home.home.card;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.data.model.AdvertisingFeatures;
import com.cyrazo.data.model.BirthdayDetails;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.DateFormats;
import com.cyrazo.data.util.DateUtils;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class BirthdaysUpcomingCard extends AbstractCard{
    private static final String LOG_TAG = "CoziToday";
    /**
     * Inclusive bounds of the look-ahead window in days, so the loop checks eleven days: today
     * plus 21 through today plus 31.
     */
    private static final int BIRTHDAY_NOTICE_HOUSEHOLD_MIN = 21;
    private static final int BIRTHDAY_NOTICE_HOUSEHOLD_MAX = 31;
    private ViewGroup mView = null;
    /**
     * Birthday items from the last recompute, in the same order and with the same length as
     * mNames; setUpView pairs them by index.
     */
    private List<CalendarItem> mBirthdaysToShow = new ArrayList<>();
    /**
     * Fixed table of five articles; setUpView picks one at random when mShowArticle is set.
     */
    private final BirthdayArticle[] mArticles = new BirthdayArticle[5];
    /**
     * Article picked by the last view build; goToContentUrl opens its link.
     */
    private BirthdayArticle mCurrentArticle;
    /**
     * Dismissed-birthdays string as it was before the last onDismiss, kept so onUndoDismiss can
     * restore it.
     */
    private String mPreviousDismissedBirthdays;
    /**
     * Set when any birthday in the window belongs to a member whose id is among
     * AccountPersonProvider.getOthers().
     */
    private boolean mShowArticle;
    /**
     * Date of the earliest day in the window that has a qualifying birthday, reset to null on each
     * recompute.
     */
    private Date mSavedDate;

    /**
     * Each entry is a name plus the possessive suffix string, parallel to mBirthdaysToShow.
     */
    private List<String> mNames;

    public BirthdaysUpcomingCard(TodayActivity activity, CoziTodayListAdapter adapter){
        super(activity, adapter);

        mArticles[0] = new BirthdayArticle("Creative Kids' Birthday Parties", "Package", "realsimple.com", "http://www.realsimple.com/m/holidays-entertaining/birthdays/kids-birthday-party-ideas-00100000120360/index.html");
        mArticles[1] = new BirthdayArticle("3 Kids' Birthday Party Themes", "Gallery", "realsimple.com", "http://www.realsimple.com/m/holidays-entertaining/birthdays/party-themes-for-kids-00000000058783/index.html");
        mArticles[2] = new BirthdayArticle("Affordable Birthday Party Ideas", "Gallery", "realsimple.com", "http://www.realsimple.com/m/holidays-entertaining/birthdays/kids-birthday-party-ideas-00100000064145/index.html");
        mArticles[3] = new BirthdayArticle("Home Birthday Party Checklist", "Checklist", "realsimple.com", "http://www.realsimple.com/m/holidays-entertaining/birthdays/childs-home-birthday-party-checklist-00000000038932/index.html");
        mArticles[4] = new BirthdayArticle("Venue Birthday Party Checklist", "Checklist", "realsimple.com", "http://www.realsimple.com/m/holidays-entertaining/birthdays/childs-away-home-party-checklist-00000000038933/index.html");
    }

    /**
     * Retrieve data to setup this card.
     *
     * @return Indicates if this card should be shown at all
     */
    @Override
    public boolean setUpData(ResourceState.CoziDataType type) {
        // The feature check comes first, so without Birthdays access the card is hidden even when
        // results are cached.
        if (!ClientConfigurationProvider.getInstance(mActivity).canAccessFeature(ClientConfiguration.Feature.Birthdays)) {
            return false;
        }

        // Recomputes only when no view exists yet, the change type is null, or birthday or
        // calendar data changed. Any other data type skips the scan and reports the card as shown.
        if (mView == null
                || type == null
                || ResourceState.CoziDataType.BIRTHDAY_ITEM.equals(type)
                || ResourceState.CoziDataType.CALENDAR_ITEM.equals(type)
                ) {
            mShowArticle = false;
            boolean shouldShow = false;
            Date today = DateUtils.getUncachedToday();

            CalendarProvider calendarProvider = CalendarProvider.getInstance(mActivity);
            // Ids dismissed earlier, read from the delimited string that onDismiss writes.
            Set<String> dismissed = PreferencesUtils.delimitedStringToSet(PreferencesUtils.getString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING, ""));

            List<CalendarItem> birthdays = new ArrayList<>();
            Set<String> householdIds = new HashSet<>();
            List<HouseholdMember> members = AccountPersonProvider.getInstance(mActivity).getOthers();
            for (HouseholdMember member: members) {
                householdIds.add(member.getId());
            }
            mNames = new ArrayList<>();
            mSavedDate = null;
            // The offsets run from 21 to 31, so each day is read once and items are collected in
            // date order.
            for (int i = BIRTHDAY_NOTICE_HOUSEHOLD_MIN; i <= BIRTHDAY_NOTICE_HOUSEHOLD_MAX; i++) {
                Date date = DateUtils.getDatePlusDays(today, i);
                Day day = calendarProvider.getDay(date, CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API, true);
                if (day != null
                        && day.getCalendarItems() != null) {
                    for (CalendarItem item : day.getCalendarItems()) {
                        BirthdayDetails birthdayDetails = item.getBirthdayDetails();
                        // An item needs the birthday flag, a household member and birthday
                        // details. Items missing any of these add no name, cannot make the card
                        // show and cannot enable the article.
                        if (item.isBirthday()
                                && item.itemDetails.householdMember != null
                                && birthdayDetails != null) {
                            if (mSavedDate == null) {
                                mSavedDate = day.getDate();
                            }
                            birthdays.add(item);
                            // setUpView later strips this suffix by its length for multi-person
                            // rows, so it must stay at the end of the name.
                            mNames.add(birthdayDetails.mDetails.name + mActivity.getString(R.string.message_member_possessive));
                            String id = item.itemDetails.getId();
                            // One undismissed id is enough to show the card. If A and B were
                            // dismissed and C then enters the window, the card shows again with
                            // all three.
                            if (!dismissed.contains(id)) {
                                shouldShow = true;
                            }
                            if (householdIds.contains(item.itemDetails.householdMember)) {
                                mShowArticle = true;
                            }
                        }
                    }
                }
            }

            // List equality compares element by element, so an unchanged result keeps the current
            // view reference.
            if (!birthdays.equals(mBirthdaysToShow)) { // only set the view to null if the value really changed
                mView = null;
            }
            mBirthdaysToShow = birthdays;
            // False when the window holds no qualifying birthday or when every one found has been
            // dismissed.
            return shouldShow;
        }
        return true;
    }

    private void setUpView() {
        // With empty lists nothing is inflated and mView keeps whatever it held, so getView can
        // return null.
        if (mBirthdaysToShow != null && mBirthdaysToShow.size() > 0 && mNames != null && mNames.size() > 0) {
            // A single birthday changes the title wording, the icon colour and the detail layout.
            boolean single = mNames.size() == 1;
            mView = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.cozi_today_birthdays_upcoming_card, null);

            ViewGroup birthdaysContainer = mView.findViewById(R.id.birthday_advance_container);
            //set up the sponsored birthday
            BirthdaysThisWeekCard.setupSponsoredBirthday(mActivity, mView);

            // set title
            String title;
            // One or two names get a composed title: the joined names, the birthday word, a plural
            // suffix and "are" for two or "is" for one, then the coming-up phrase. Three or more
            // use one fixed title string.
            if (mNames.size() <= 2) {
                String combined = TodayActivity.Companion.formatListInEnglish(mActivity, mNames);
                title = single ? combined
                        + " " + mActivity.getString(R.string.birthday_lc)
                        + " " + mActivity.getString(R.string.message_is)
                        : combined
                        + " " + mActivity.getString(R.string.birthday_lc)
                        + mActivity.getString(R.string.message_member_plural_s)
                        + " " + mActivity.getString(R.string.message_are);
                title += " " + mActivity.getString(R.string.birthday_coming_up);
            } else {
                title = mActivity.getString(R.string.birthday_upcoming_title);
            }

            TextView titleView = mView.findViewById(R.id.birthday_household_advance_title);
            titleView.setText(title);

            // figure out icon color
            int avatarColor = 0;
            // One person gets the colour for their member colour index; several people get the
            // title bar colour.
            if (single) {
                String person = mBirthdaysToShow.get(0).itemDetails.householdMember;
                avatarColor = ClientConfigurationProvider.getInstance(mActivity).getAttendeeColor(
                        AccountPersonProvider.getInstance(mActivity).getColorIndexForMember(person));
            } else {
                avatarColor = ClientConfigurationProvider.getInstance(mActivity).getTitleBarColor();
            }

            // set icon
            ImageView images = mView.findViewById(R.id.icon);
            TodayActivity.makeCardDot(R.drawable.im_birthdays_white_16dp, images, avatarColor, mActivity);

            // Set up the birthday details
            if (single) {
                // For age 7 the row reads the turning string, 7, the on string, then the formatted
                // date. An age of 0 or less leaves just the date.
                String titleText = DateFormats.formatDateMonthDaySuffix(mBirthdaysToShow.get(0).getStartDay());
                int age = mBirthdaysToShow.get(0).getBirthdayDetails().getBirthdayAge();
                if (age > 0){
                   titleText =  mActivity.getString(R.string.birthday_turning)+ " " + age + " " + mActivity.getString(R.string.birthday_on)+ " " + titleText;
                }

                TodayActivity.addSimpleTextRow(mActivity.getLayoutInflater(), birthdaysContainer, R.layout.list_card_line,
                        titleText,
                        mActivity.getString(R.string.cdesc_cozi_today_birthday_household_upcoming_desc),
                        false);
            } else {
                for (int i = 0; i < mBirthdaysToShow.size(); i++) {
                    CalendarItem item = mBirthdaysToShow.get(i);
                    String name = mNames.get(i);
                    // Removes the possessive suffix added in setUpData. For example, the
                    // possessive form of Ann becomes Ann, and then Ann (7) when the age is 7.
                    name = name.substring(0, name.length() - mActivity.getString(R.string.message_member_possessive).length());
                    int age = item.getBirthdayDetails().getBirthdayAge();
                    if (age > 0) {
                        name += " (" + age + ")";
                    }
                    View row = TodayActivity.createBirthdayCardRow(mActivity, item,
                            DateFormats.monthDayOnlyShortOutputFormatToString(item.getStartDay()),
                            name,
                            birthdaysContainer
                    );

                    // Rows are appended in list order, which is date order because setUpData walks
                    // the window day by day.
                    birthdaysContainer.addView(row);
                }
            }

            TextView articleView = mView.findViewById(R.id.birthday_household_advance_article);
            TextView sponsorView = mView.findViewById(R.id.birthday_card_host);
            if (mShowArticle) {
                // A new Random is made on every build, so the chosen article can change each time
                // getView rebuilds the card.
                Random r = new Random();
                mCurrentArticle = mArticles[r.nextInt(mArticles.length)];
                articleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToContentUrl();
                    }
                });
                articleView.setText(mCurrentArticle.title);
                sponsorView.setText(mCurrentArticle.host);
                articleView.setVisibility(View.VISIBLE);
                sponsorView.setVisibility(View.VISIBLE);
            } else {
                articleView.setVisibility(View.GONE);
                sponsorView.setVisibility(View.GONE);
            }
        }
    }

    private void goToContentUrl() {
        String link = mCurrentArticle != null ? mCurrentArticle.link : null;
        // Does nothing when no article has been picked or its link is empty.
        if (link != null && !StringUtils.isNullOrEmpty(link)) {
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (Exception e) {
                LogUtils.log(LOG_TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void callAnalyticsCardShown() {
        super.callAnalyticsCardShown();
        // The sponsor tracking URL is requested in the background only when the sponsor has both a
        // logo URL and a tracking URL.
        AdvertisingFeatures.Sponsor sponsor = ClientConfigurationProvider.getInstance(mActivity).getBirthdaySponsor();
        if (sponsor != null && sponsor.mLogoUrl != null && sponsor.mTrackingUrl != null) {
            RestCaller.REST_CALLER.callBackgroundUri(mActivity, sponsor.mTrackingUrl);
        }
    }

    /**
     * Called when this card is clicked.
     */
    @Override
    public void onCardClick() {
        mActivity.showBirthday();
    }

    /**
     * Called when this card is dismissed or swiped away
     * @return true to allow the dismissal/swipe action
     */
    @Override
    public boolean onDismiss() {
        // Saved before it is overwritten so that undo can put it back.
        mPreviousDismissedBirthdays = PreferencesUtils.getString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING, "");
        String newKey ="";
        for (CalendarItem item: mBirthdaysToShow) {
            // Each id is followed by "%@"; ids a and b give "a%@b%@". The new string replaces the
            // old one, so only the birthdays shown now stay dismissed.
            newKey += item.itemDetails.getId() + "%@";
        }

        PreferencesUtils.putString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING, newKey);
        // Dropping the view makes the next setUpData recompute, so the dismissed card stays hidden.
        mView = null;
        return true;
    }

    /**
     * Called when a dismiss/swipe action is undone
     */
    @Override
    public void onUndoDismiss() {
        // Writes back the string saved by onDismiss, so ids dismissed earlier count again in the
        // next setUpData.
        PreferencesUtils.putString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING, mPreviousDismissedBirthdays);
    }

    /**
     * Gets the view for this card
     *
     * @return View can return null
     */
    @Override
    public View getView() {
        // Rebuilds the view from the current lists on every call instead of reusing mView.
        setUpView();
        return mView;
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Bdays Month";
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to Birthdays";
    }

    /**
     * No title is sent for this card's analytics; the slot and click action above identify it.
     */
    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }

    /**
     * Inner non-static class, so each article holds a reference to its card. The instances are
     * created only in the constructor.
     */
    public class BirthdayArticle {
        public String title;
        public String type;
        public String host;
        public String link;

        public BirthdayArticle(String title, String type, String host, String link) {
            this.title = title;
            this.type = type;
            this.host = host;
            this.link = link;
        }

    }
}
