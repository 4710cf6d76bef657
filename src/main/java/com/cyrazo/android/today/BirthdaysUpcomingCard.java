/*
 * Builds a list card for household birthdays that fall 21 to 31 days from today. setUpData scans
 * each day of that window for birthday items that have a household member and birthday details,
 * and reports whether any of them has not been dismissed. It fills two index-aligned lists, the
 * items and the names with a possessive suffix, and records the earliest matching date. getView
 * then builds the layout from that state: a title that depends on how many people there are, one
 * date line or one row per person, and sometimes a randomly picked article link. onDismiss writes
 * the shown item ids to a preference that setUpData reads back, and onUndoDismiss restores the
 * earlier value.
 */
package com.cyrazo.android.today;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.ViewBirthdayItemList;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.data.model.AdvertisingFeatures;
import com.cyrazo.data.model.BirthdayDetails;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Upcoming Birthdays card. One or more household upcoming birthdays will be displayed.
 */
public class BirthdaysUpcomingCard extends AbstractCard {
    /**
     * Used only when opening an article link fails in goToContentUrl.
     */
    private static final String LOG_TAG = "CoziToday";

    // the dates to use to check for "coming up soon" e.g. the soon threshold between 21-31 days inclusive
    private static final int BIRTHDAY_NOTICE_HOUSEHOLD_MIN = 21;
    /**
     * Both bounds are inclusive, so the scan covers 11 days: today plus 21 through today plus 31.
     */
    private static final int BIRTHDAY_NOTICE_HOUSEHOLD_MAX = 31;

    /**
     * Besides holding the inflated card, a null value forces the next setUpData call down its
     * rebuild branch whatever the update type; setUpData and onDismiss clear it for that reason.
     */
    private ViewGroup mView = null;

    /**
     * Kept index-aligned with mNames: entry i of each describes the same birthday, which setUpView
     * relies on when it pairs items with names.
     */
    private List<CalendarItem> mBirthdaysToShow = new ArrayList<CalendarItem>();
    /**
     * Each entry is the person's name with the possessive string appended; setUpView crops that
     * suffix off again for the multi-person rows.
     */
    private List<String> mNames;

    /**
     * Preference value read just before the last dismissal, so onUndoDismiss can put it back.
     */
    private String mPreviousDismissedBirthdays;

    /**
     * Date of the earliest day in the window with a qualifying birthday, or null when there is
     * none; onCardClick passes it on.
     */
    private Date mSavedDate;

    /**
     * Set when any collected birthday's member id is among the ids returned by getOthers; it
     * controls whether setUpView shows an article.
     */
    private boolean mShowArticle;
    /**
     * Fixed set of five article links; setUpView picks one at random each time it builds the view.
     */
    private final BirthdayArticle[] mArticles = new BirthdayArticle[5];
    private BirthdayArticle mCurrentArticle;

    public BirthdaysUpcomingCard(CoziTodayListView activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);
        mArticles[0] =
                new BirthdayArticle("Creative Kids' Birthday Parties", "Package", "realsimple.com",
                        "http://www.realsimple.com/m/holidays-entertaining/birthdays/kids-birthday-party-ideas-00100000120360/index.html");
        mArticles[1] =
                new BirthdayArticle("3 Kids' Birthday Party Themes", "Gallery", "realsimple.com",
                        "http://www.realsimple.com/m/holidays-entertaining/birthdays/party-themes-for-kids-00000000058783/index.html");
        mArticles[2] =
                new BirthdayArticle("Affordable Birthday Party Ideas", "Gallery", "realsimple.com",
                        "http://www.realsimple.com/m/holidays-entertaining/birthdays/kids-birthday-party-ideas-00100000064145/index.html");
        mArticles[3] =
                new BirthdayArticle("Home Birthday Party Checklist", "Checklist", "realsimple.com",
                        "http://www.realsimple.com/m/holidays-entertaining/birthdays/childs-home-birthday-party-checklist-00000000038932/index.html");
        mArticles[4] =
                new BirthdayArticle("Venue Birthday Party Checklist", "Checklist", "realsimple.com",
                        "http://www.realsimple.com/m/holidays-entertaining/birthdays/childs-away-home-party-checklist-00000000038933/index.html");
    }

    /**
     * Returns false outright when the birthdays feature is not accessible. Otherwise it either
     * rescans the window and returns whether any collected birthday is undismissed, or, for an
     * unrelated update while a view exists, returns true without rechecking. With no birthdays in
     * the window it returns false.
     */
    @Override
    public boolean setUpData(ResourceState.CoziDataType updatedType) {
        if (!ClientConfigurationProvider.getInstance(mActivity).canAccessFeature(
                ClientConfiguration.Feature.Birthdays)) {
            return false;
        }
        boolean hasContent = false;
        // Rebuild when there is no view yet, on a general refresh, or when birthday or calendar data changed
        if (mView == null
                || updatedType == null
                || updatedType == ResourceState.CoziDataType.BIRTHDAY_ITEM
                || updatedType == ResourceState.CoziDataType.CALENDAR_ITEM) {
            mShowArticle = false;
            // The date is fetched uncached so the window follows the real current day on each
            // rescan.
            Date today = DateUtils.getUncachedToday();
            CalendarProvider calendarProvider = CalendarProvider.getInstance(mActivity);
            String dismissedBirthdays =
                    PreferencesUtils.getString(mActivity,
                            PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING, "");
            // Ids written by onDismiss; a birthday whose id is in this set still appears in the
            // lists but does not by itself make the card show.
            Set<String> dismissedBirthdaysSet = PreferencesUtils.delimitedStringtoSet(dismissedBirthdays);

            List<CalendarItem> newBirthdaysToShow = new ArrayList<CalendarItem>();

            AccountPersonProvider personProvider = AccountPersonProvider.getInstance(mActivity);
            Set<String> membersInHousehold = new HashSet<String>();
            for (HouseholdMember m : personProvider.getOthers()) {
                membersInHousehold.add(m.getId());
            }
            // Both are reset before the scan so names and the date from an earlier scan never
            // carry over.
            mNames = new ArrayList<String>();
            mSavedDate = null;

            // Find the upcoming birthdays - start with the minimum for the threshold amount
            for (int dayDiff = BIRTHDAY_NOTICE_HOUSEHOLD_MIN; dayDiff <= BIRTHDAY_NOTICE_HOUSEHOLD_MAX; dayDiff++) {
                Date specificDate = DateUtils.getDatePlusDays(today, dayDiff);
                Day currentDay =
                        calendarProvider.getDay(specificDate, CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API, true);
                if (currentDay != null && currentDay.getCalendarItems() != null) {
                    for (CalendarItem item : currentDay.getCalendarItems()) {
                        BirthdayDetails details = item.getBirthdayDetails();
                        // All three conditions must hold. Items lacking a member or details are
                        // skipped entirely, so they affect neither the lists nor hasContent.
                        if (item.isBirthday() && item.itemDetails.householdMember != null && details != null) {
                            // The days are scanned in ascending order starting at day 21, so the
                            // first match is the earliest date.
                            if (mSavedDate == null) {
                                mSavedDate = currentDay.getDate();
                            }
                            newBirthdaysToShow.add(item);
                            mNames.add(details.mDetails.name + mActivity.getString(R.string.message_member_possessive));
                            // One undismissed item is enough. If one birthday was dismissed and a
                            // new one appears, the card shows both.
                            if (!dismissedBirthdaysSet.contains(item.itemDetails.getId())) {
                                hasContent = true;
                            }
                            
                            if (membersInHousehold.contains(item.itemDetails.householdMember)) {
                                mShowArticle = true;
                            }
                        }
                    }
                }
            }

            // List equality compares items pair by pair in order. The view is dropped only when
            // the set of birthdays actually changed.
            if (!newBirthdaysToShow.equals(mBirthdaysToShow)) {
                mView = null;
            }
            mBirthdaysToShow = newBirthdaysToShow;
        } else {
            // Unrelated update with an existing view: keep showing the card
            return true;
        }
        return hasContent;
    }

    /**
     * Rebuilds the whole card from the state left by setUpData. If either list is empty it returns
     * early and leaves mView as it was, which may be null.
     */
    private void setUpView() {
        if (mBirthdaysToShow == null || mBirthdaysToShow.size() <= 0 || mNames == null || mNames.size() <= 0) {
            return;
        }

        boolean isNameSingular = (mNames.size() == 1);

        // Inflate the view
        mView =
                (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.cozi_today_birthdays_upcoming_card, null);
        ViewGroup parent = (ViewGroup) mView.findViewById(R.id.birthday_advance_container);
        BirthdaysThisWeekCard.setupSponsoredBirthday(mActivity, mView);

        // Figure out what the title should be
        String title;
        // For one name the title is the name, then the birthday word, then the singular verb and
        // the coming-up phrase. For two names it uses the list-formatted names, the plural suffix
        // and the plural verb. Three or more names get one generic title.
        if (mNames.size() <= 2) { // 1 or 2 people
            title = CoziTodayListView.formatListInEnglish(mActivity, mNames);
            if (isNameSingular) { // One name
                title += " " + mActivity.getString(R.string.birthday_lc) + " " + mActivity.getString(R.string.message_is);
            } else { // 2 names
                title +=
                        " " + mActivity.getString(R.string.birthday_lc) + mActivity.getString(R.string.message_member_plural_s)
                                + " " + mActivity.getString(R.string.message_are);
            }
            title += " " + mActivity.getString(R.string.birthday_coming_up);
        } else { // 3 or more people - just a generic title for all
            title = mActivity.getString(R.string.birthday_upcoming_title);
        }

        TextView titleView = (TextView) mView.findViewById(R.id.birthday_household_advance_title);
        titleView.setText(title);

        // Set the card dot appropriately
        int dotBackgroundColor;
        if (isNameSingular) {
            // A single birthday uses that member's own color for the dot; with several people the
            // title bar color is used instead.
            String cachedUserMember = mBirthdaysToShow.get(0).itemDetails.householdMember;
            int colorIndex =
                    AccountPersonProvider.getInstance(mActivity).getColorIndexForMember(cachedUserMember);
            dotBackgroundColor =
                    ClientConfigurationProvider.getInstance(mActivity).getAttendeeColor(colorIndex);
        } else {
            dotBackgroundColor =
                    ClientConfigurationProvider.getInstance(mActivity).getTitleBarColor();
        }

        ImageView imageView = (ImageView) mView.findViewById(R.id.icon);
        CoziTodayListView.makeCardDot(R.drawable.im_birthdays_white_16dp, imageView, dotBackgroundColor, mActivity);

        // Only list the names if there's more than one person
        if (isNameSingular) {
            String date = DateFormats.formatDateMonthDaySuffix(mBirthdaysToShow.get(0).getStartDay());
            int age = mBirthdaysToShow.get(0).getBirthdayDetails().getBirthdayAge();
            // An age of 0 or less leaves just the formatted date with no turning prefix.
            if (age > 0) {
                date =
                        mActivity.getString(R.string.birthday_turning) + " " + age + " " + mActivity.getString(R.string.birthday_on)
                                + " " + date;
            }
            String content = date;
            CoziTodayListView.addSimpleTextRow(mActivity.getLayoutInflater(), parent, R.layout.list_card_line, content, mActivity.getString(R.string.cdesc_cozi_today_birthday_household_upcoming_desc), false);
        } else {
            for (int i = 0; i < mBirthdaysToShow.size(); i++) {
                CalendarItem item = mBirthdaysToShow.get(i);
                String name = mNames.get(i);
                // Removes exactly as many trailing characters as the possessive string has,
                // reversing the append in setUpData, so the row shows the bare name.
                name = name.substring(0, name.length() - mActivity.getString(R.string.message_member_possessive).length()); // Crop the
                // possessive
                int age = item.getBirthdayDetails().getBirthdayAge();
                if (age > 0) {
                    // For example, age 7 shows as the name followed by " (7)"; ages of 0 or less
                    // add nothing.
                    name += " (" + age + ")";
                }
                String dateStr = DateFormats.monthDayOnlyShortOutputFormatToString(item.getStartDay());

                parent.addView(CoziTodayListView.createBirthdayCardRow(mActivity, item, dateStr, name, parent));
            }
        }

        TextView articleTitle = (TextView) mView.findViewById(R.id.birthday_household_advance_article);
        final TextView articleHost = (TextView) mView.findViewById(R.id.birthday_card_host);

        if (mShowArticle) {
            Random random = new Random();
            // nextInt with the array length returns 0 to 4, so every index is valid, and the pick
            // can change on each getView call.
            mCurrentArticle = mArticles[random.nextInt(mArticles.length)];
            articleTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToContentUrl();
                }
            });

            articleTitle.setText(mCurrentArticle.title);
            articleHost.setText(mCurrentArticle.host);
            articleTitle.setVisibility(View.VISIBLE);
            articleHost.setVisibility(View.VISIBLE);
        } else {
            articleTitle.setVisibility(View.GONE);
            articleHost.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the current article link in an ACTION_VIEW intent. It does nothing when no article has
     * been picked or the link is empty. Any exception from parsing or starting the activity is
     * logged instead of being thrown.
     */
    private void goToContentUrl() {
        if (mCurrentArticle != null) {
            String url = mCurrentArticle.link;

            if (!StringUtils.isNullOrEmpty(url)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    LogUtils.log(LOG_TAG, e.getMessage(), e);
                }
            }
        }
    }
    
    /**
     * Besides the base analytics, it requests the birthday sponsor's tracking URL in the
     * background, but only when the sponsor has both a logo URL and a tracking URL.
     */
    @Override
    public void callAnalyticsCardShown() {
        super.callAnalyticsCardShown();
        ClientConfigurationProvider provider = ClientConfigurationProvider.getInstance(mActivity);
        AdvertisingFeatures.Sponsor sponsor = provider.getBirthdaySponsor();
        if (sponsor != null && sponsor.mLogoUrl != null && sponsor.mTrackingUrl != null) {
            RestCaller.REST_CALLER.callBackgroundUri(mActivity, sponsor.mTrackingUrl);
        }
    };

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to Birthdays";
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Bdays Month";
    }

    @Override
    public void onCardClick() {
        // The date is stored under the Day class name as its key; it is null when the last scan
        // found no birthday.
        Intent intent = new Intent(mActivity, ViewBirthdayItemList.class);
        intent.putExtra(Day.class.getName(), mSavedDate);
        intent.putExtra("ignoreYear", true);
        intent.putExtra("ignoreYear", false);
        intent.putExtra("fromBirthdayCard", true);
        mActivity.performBirthdaysClick(intent);
    }

    @Override
    public boolean onDismiss() {
        // Save list as a set of delimited items in SharedPreferences
        mPreviousDismissedBirthdays =
                PreferencesUtils.getString(mActivity,
                        PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING, "");
        String birthdayStr = "";
        for (CalendarItem item : mBirthdaysToShow) {
            birthdayStr += item.itemDetails.getId() + "%@"; // Delimiter
        }
        PreferencesUtils.putString(mActivity,
                PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING, birthdayStr);
        // Dropping the view makes the next setUpData recompute, so the dismissed card stays hidden.
        mView = null;

        return true;
    }

    /**
     * Restores the string that onDismiss saved. mView stays null, so the next setUpData rescans
     * and sees the restored ids.
     */
    @Override
    public void onUndoDismiss() {
        PreferencesUtils.putString(mActivity,
                PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING, mPreviousDismissedBirthdays);
    }

    /**
     * Each call rebuilds the layout through setUpView and may show a different random article. If
     * the lists are empty it returns whatever mView already holds.
     */
    @Override
    public View getView() {
        setUpView();
        return mView;
    }
    
    /**
     * Holds one article entry: the title and host are shown on the card, and the link is opened
     * when the title is tapped.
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
