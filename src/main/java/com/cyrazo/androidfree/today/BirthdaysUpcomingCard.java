/*
 * Builds a card announcing household birthdays that fall 21 to 31 days from today. setUpData scans
 * that window on the birthdays calendar and collects matching items and possessive names into two
 * lists that share indexes. It also records the first matching day and decides whether the card
 * should show. getView inflates the layout from those lists, rebuilding only after mView has been
 * cleared. Dismissing stores the shown item ids in a preference, so the card stays hidden until an
 * undismissed birthday appears, and undo restores the earlier value. When a birthday belongs to a
 * member from the household's getOthers list, a randomly chosen party article link is added.
 */
package com.cyrazo.androidfree.today;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.ViewBirthdayItemList;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.newmodel.BirthdayDetails;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class BirthdaysUpcomingCard extends AbstractCard {
    private static final String LOG_TAG = "CoziToday";

    /**
     * Inclusive bounds, in days after today, of the window scanned for birthdays; with 21 and 31
     * the loop checks eleven days.
     */
    private static final int BIRTHDAY_NOTICE_HOUSEHOLD_MIN = 21;
    private static final int BIRTHDAY_NOTICE_HOUSEHOLD_MAX = 31;

    static final String DELIMITER = "%@";

    /**
     * Date of the earliest day in the window that held a qualifying birthday, or null if none;
     * handed to the birthday list screen on click.
     */
    private Date mSavedDate;
    /**
     * Cached card view; null tells getView to rebuild it. Cleared when the birthday list changes
     * or the card is dismissed.
     */
    private ViewGroup mView = null;
    private List<CalendarItem> mBirthdaysToShow = new ArrayList<CalendarItem>();
    /**
     * Names with the possessive suffix appended, index-aligned with mBirthdaysToShow; setUpView
     * strips the suffix off again for multi-birthday rows.
     */
    private List<String> mNames;

    /**
     * Preference value captured just before a dismiss overwrites it, so onUndoDismiss can put it
     * back.
     */
    private String mPreviousDismissedBirthdays;

    /**
     * Set during setUpData when any listed birthday belongs to a member in the household's
     * getOthers list; decides whether an article link is shown.
     */
    private boolean mShowArticle;
    private BirthdayArticle[] mArticles = new BirthdayArticle[5];
    private BirthdayArticle mCurrentArticle;

    /**
     * Fills the fixed pool of five articles that setUpView picks from at random.
     */
    public BirthdaysUpcomingCard(CoziTodayListView activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);
        mArticles[0] = new BirthdayArticle("Creative Kids' Birthday Parties", "Package", "realsimple.com", "http://www.realsimple.com/m/holidays-entertaining/birthdays/kids-birthday-party-ideas-00100000120360/index.html");
        mArticles[1] = new BirthdayArticle("3 Kids' Birthday Party Themes", "Gallery", "realsimple.com", "http://www.realsimple.com/m/holidays-entertaining/birthdays/party-themes-for-kids-00000000058783/index.html");
        mArticles[2] = new BirthdayArticle("Affordable Birthday Party Ideas", "Gallery", "realsimple.com", "http://www.realsimple.com/m/holidays-entertaining/birthdays/kids-birthday-party-ideas-00100000064145/index.html");
        mArticles[3] = new BirthdayArticle("Home Birthday Party Checklist", "Checklist", "realsimple.com", "http://www.realsimple.com/m/holidays-entertaining/birthdays/childs-home-birthday-party-checklist-00000000038932/index.html");
        mArticles[4] = new BirthdayArticle("Venue Birthday Party Checklist", "Checklist", "realsimple.com", "http://www.realsimple.com/m/holidays-entertaining/birthdays/childs-away-home-party-checklist-00000000038933/index.html");
    }

    /**
     * Recomputes the birthday list and returns whether the card should show. Returns false at once
     * when the feature is not accessible. When a view already exists and the update concerns a
     * data type other than birthday or calendar items, the cached lists and view are kept and true
     * is returned without rescanning.
     */
    @Override
    public boolean setUpData(ResourceState.CoziDataType updateDataType) {
        boolean showCard = false;
        if(!ClientConfigurationProvider.getInstance(mActivity).canAccessFeature(ClientConfiguration.Feature.Birthdays)){
            return showCard;
        }
        if (mView != null && updateDataType != null && !ResourceState.CoziDataType.BIRTHDAY_ITEM.equals(updateDataType) && !ResourceState.CoziDataType.CALENDAR_ITEM.equals(updateDataType)) {
            showCard = true;
            return showCard;
        }

        // Reset before the scan so flags from a previous call do not carry over.
        showCard = false;
        mShowArticle = false;

        final Date todayDate = DateUtils.getUncachedToday();

        CalendarProvider provider = CalendarProvider.getInstance(mActivity);

        // Ids the user dismissed earlier, parsed from the delimited preference, which defaults to
        // an empty string when unset.
        final Set<String> dismissedBirthdays = PreferencesUtils.delimitedStringtoSet(PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING, ""));

        final List<CalendarItem> newBirthdaysToShow = new ArrayList<CalendarItem>();

        Set<String> childIds = new HashSet<String>();
        HouseholdProvider householdProvider = HouseholdProvider.getInstance(mActivity);
        // The null check at each level leaves childIds empty when no household or others list is
        // loaded, which keeps mShowArticle false.
        if (householdProvider != null && householdProvider.getHousehold() != null && householdProvider.getHousehold().getOthers() != null){
            for (HouseholdMember other : householdProvider.getHousehold().getOthers()) {
                childIds.add(other.getId());
            }
        }

        // Both the name list and the saved date start fresh each scan, so stale names never pair
        // with new items.
        mNames = new ArrayList<String>();
        mSavedDate = null;

        // Walks each day from today+21 through today+31 inclusive, so items are collected in date
        // order and, within a day, in the order the provider returns them.
        for (int dayCount = BIRTHDAY_NOTICE_HOUSEHOLD_MIN; dayCount <= BIRTHDAY_NOTICE_HOUSEHOLD_MAX; dayCount++) {
            Date compareDate = DateUtils.getDatePlusDays(todayDate, dayCount);
            Day currentDay = provider.getDay(compareDate, CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API);
            if (currentDay != null && currentDay.getCalendarItems() != null) {
                for (CalendarItem item : currentDay.getCalendarItems()) {
                    BirthdayDetails birthDetails = item.getBirthdayDetails();
                    // Only birthday items that are linked to a household member and carry birthday
                    // details count; all other items are skipped.
                    if (item.isBirthday() && item.itemDetails.householdMember != null && birthDetails != null){
                        // Keeps only the earliest matching day, since days are visited in
                        // ascending order.
                        if (mSavedDate == null) {
                            mSavedDate = currentDay.getDate();
                        }
                        newBirthdaysToShow.add(item);
                        mNames.add(birthDetails.mDetails.name + mActivity.getString(R.string.message_member_possessive));
                        // The card shows if at least one collected birthday has not been
                        // dismissed; dismissed ones are still listed. For example, with ids a and
                        // b found and only a dismissed, showCard becomes true and both appear.
                        if (!dismissedBirthdays.contains(item.itemDetails.getId())) {
                            showCard = true;
                        }
                        if(childIds.contains(item.itemDetails.householdMember)){
                            mShowArticle = true;
                        }
                    }
                }
            }
        }

        // List equality compares element by element with CalendarItem.equals, so the cached view
        // is dropped only when the birthdays or their order differ; otherwise getView keeps
        // reusing it.
        boolean birthdaysChanged = !newBirthdaysToShow.equals(mBirthdaysToShow);
        if (birthdaysChanged) {
            mView = null;
        }

        mBirthdaysToShow = newBirthdaysToShow;
    	return showCard;
    }

    /**
     * Inflates the card from mBirthdaysToShow and mNames. When either list is empty, mView is not
     * assigned, so getView returns whatever mView already held, null on the paths that clear it.
     */
    @SuppressLint("InflateParams")
	private void setUpView() {
        // Make sure we have the necessary data.
        if (mBirthdaysToShow != null && mBirthdaysToShow.size() > 0 && (mNames != null & mNames.size() > 0)) {
            final boolean singleBirthday = mNames.size() == 1;

            mView = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.cozi_today_birthdays_upcoming_card, null);

            ViewGroup birthdayAdvance = (ViewGroup) mView.findViewById(R.id.birthday_advance_container);

            final Household household = HouseholdProvider.getInstance(mActivity).getHousehold();

            String titleString;
            // One or two names get a composed title: the joined names, the birthday word (plural
            // form with are for two, is for one), then the coming-up phrase. Three or more use a
            // fixed title.
            if (mNames.size() <= 2) {
                titleString = CoziTodayListView.formatListInEnglish(mActivity, mNames);
                if (singleBirthday) {
                    titleString += " " + mActivity.getString(R.string.birthday_lc) + " " + mActivity.getString(R.string.message_is);
                }
                else {
                    titleString += " " + mActivity.getString(R.string.birthday_lc) + mActivity.getString(R.string.message_member_plural_s) + " " + mActivity.getString(R.string.message_are);
                }
                titleString += " " + mActivity.getString(R.string.birthday_coming_up);
            }
            else {
                titleString = mActivity.getString(R.string.birthday_upcoming_title);
            }

            TextView title = (TextView) mView.findViewById(R.id.birthday_household_advance_title);

            title.setText(titleString);

            // A single birthday uses that member's attendee color; several birthdays use the title
            // bar color.
            int colorToUse;
            if (singleBirthday) {
                String memberId = mBirthdaysToShow.get(0).itemDetails.householdMember;
                colorToUse = ClientConfigurationProvider.getInstance(mActivity).getAttendeeColor(household.getColorIndexForMember(memberId));
            } else {
                colorToUse = ClientConfigurationProvider.getInstance(mActivity).getTitleBarColor();
            }

            ImageView iconView = (ImageView) mView.findViewById(R.id.icon);
            CoziTodayListView.makeCardDot(R.drawable.nav_birthdays, iconView , colorToUse, mActivity);

            // Single birthday: one text row with the month-day date, prefixed by the turning-age
            // phrase only when the age is positive.
            if (singleBirthday){
                String sentenceDesc = DateFormats.formatDateMonthDaySuffix(mBirthdaysToShow.get(0).getStartDay());
                int age = mBirthdaysToShow.get(0).getBirthdayDetails().getBirthdayAge();

                if(age > 0){
                    sentenceDesc = mActivity.getString(R.string.birthday_turning) + " " + age + " " + mActivity.getString(R.string.birthday_on) + " " + sentenceDesc;
                }

                CoziTodayListView.addSimpleTextRow(mActivity.getLayoutInflater(), birthdayAdvance, R.layout.list_card_line, sentenceDesc, mActivity.getString(R.string.cdesc_cozi_today_birthday_household_upcoming_desc), false);
            }
            else {
                for (int i=0; i<mBirthdaysToShow.size(); i++){
                    CalendarItem item = mBirthdaysToShow.get(i);
                    String name = mNames.get(i);
                    // Removes the possessive suffix that setUpData appended, relying on mNames
                    // sharing indexes with mBirthdaysToShow.
                    name = name.substring(0, name.length() - mActivity.getString(R.string.message_member_possessive).length());
                    int age = item.getBirthdayDetails().getBirthdayAge();
                    // Age is appended in parentheses only when positive, e.g. age 7 turns the name
                    // into name (7); zero or negative shows the bare name.
                    if(age > 0){
                        name = name + " (" + age + ")";
                    }

                    String date = DateFormats.monthDayOnlyShortOutputFormatToString(item.getStartDay());
                    View row = CoziTodayListView.createBirthdayCardRow(mActivity, household, item, date, name, birthdayAdvance);
                    birthdayAdvance.addView(row);
                }
            }

            TextView article = (TextView) mView.findViewById(R.id.birthday_household_advance_article);
            TextView host = (TextView) mView.findViewById(R.id.birthday_card_host);

            // A new random article is picked each time the view is rebuilt; mCurrentArticle is the
            // one goToContentUrl later opens.
            if (mShowArticle) {
                Random rand = new Random();
                mCurrentArticle = mArticles[rand.nextInt(mArticles.length)];
                article.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToContentUrl();
                    }
                });
                article.setText(mCurrentArticle.title);
                host.setText(mCurrentArticle.host);
                article.setVisibility(View.VISIBLE);
                host.setVisibility(View.VISIBLE);
            }
            else {
                article.setVisibility(View.GONE);
                host.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the current article link with a view intent. Any exception from parsing or starting
     * the activity is logged instead of propagating, and the analytics click is recorded only
     * after a successful start.
     */
    private void goToContentUrl(){
        if (mCurrentArticle != null) {
            String link = mCurrentArticle.link;
            if(!StringUtils.isNullOrEmpty(link)) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    mActivity.startActivity(i);
                    callAnalyticsCardActionClick("to Browser " + link);
                } catch (Exception ex) {
                    LogUtils.log(LOG_TAG, ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Opens the birthday list at the first matched day; mSavedDate is null if the last scan found
     * no birthday.
     */
    @Override
    public void onCardClick() {
        super.onCardClick();
        Intent i = new Intent(mActivity, ViewBirthdayItemList.class);
        i.putExtra(Day.class.getName(), mSavedDate);
        i.putExtra("ignoreYear", true);
        i.putExtra("ignoreYear", false);
        i.putExtra("fromBirthdayCard", true);
        mActivity.performBirthdaysClick("Cozi Today", i);
    }

    @Override
    public boolean onDismiss() {
        mPreviousDismissedBirthdays = PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING, "");
        String allSeenBirthdays = "";
        for (CalendarItem event : mBirthdaysToShow) {
            allSeenBirthdays += event.itemDetails.getId() + DELIMITER;
        }
        PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING, allSeenBirthdays);
        mView = null;
        return true;
    }

    /**
     * Restores the value captured in onDismiss; mView stays null, so the next getView rebuilds the
     * card.
     */
    @Override
    public void onUndoDismiss() {
        PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING, mPreviousDismissedBirthdays);
    }

    /**
     * Builds the view lazily and can return null when setUpView had no birthdays to show.
     */
    @Override
    public View getView() {
        if (mView == null) {
            setUpView();
        }
        return mView;
    }

    @Override
    protected String getAnalyticsCardSlot() {
        return "Bdays Month";
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to Birthdays";
    }

    /**
     * No title is reported for this card's analytics.
     */
    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }

    @Override
    protected boolean unsampledCardShownAnalytics() {
        return true;
    }

    /**
     * Holder for an article's display title, type label, host name and link, as passed to the
     * constructor in that order.
     */
    public class BirthdayArticle {
        public BirthdayArticle(String t, String ty, String h, String l){
            title = t;
            type = ty;
            host = h;
            link = l;
        }
        public String title;
        public String type;
        public String host;
        public String link;
    }
}
