/*
 * Builds a single today-list card listing birthdays from yesterday through six days ahead. Each
 * row has a day label and an optional age, and the card can show a sponsor logo. setUpData
 * rebuilds the rows from the birthdays calendar, and the card shows only if at least one listed id
 * is missing from the stored dismissed ids. getView inflates one row per entry. onDismiss stores
 * every listed id and keeps the old preference value so that onUndoDismiss can restore it.
 */
package com.cyrazo.android.home.home.card;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyrazo.android.R;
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
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.DateFormats;
import com.cyrazo.data.util.DateUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Display birthday cards for upcoming birthdays
 */
public class BirthdaysThisWeekCard extends AbstractCard {
    /**
     * Days of look-ahead. With the loop starting at -1, the card covers 8 days: yesterday, today
     * and the next six.
     */
    private static final int BIRTHDAY_NOTICE = 7;
    /**
     * Rows from the latest setUpData, in day order and then calendar order. getView and onDismiss
     * read it, so setUpData must run before either.
     */
    private List<BirthdayInfo> mBirthdaysToShow;
    private String mPreviousDismissedBirthdays;
    /**
     * Non-null once the card view is built; setUpData checks it before taking its early return.
     */
    private ViewGroup mView = null;

    public BirthdaysThisWeekCard(TodayActivity activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType dataType) {

        // the birthdays feature must be available
        ClientConfigurationProvider config = ClientConfigurationProvider.getInstance(mActivity);

        if (!config.canAccessFeature(ClientConfiguration.Feature.Birthdays)) {
            return false;
        }

        // keep the existing card when unrelated data changed
        if (mView != null && dataType != null && !ResourceState.CoziDataType.BIRTHDAY_ITEM.equals(dataType) && !ResourceState.CoziDataType.CALENDAR_ITEM.equals(dataType)) {
            return true;
        }

        // Stays false unless some listed birthday is undismissed, so a card whose birthdays were
        // all dismissed is hidden even though its rows are still collected.
        boolean show = false;


        CalendarProvider calendarProvider = CalendarProvider.getInstance(mActivity);
        Date progDate = DateUtils.getUncachedToday();

        String birthdaysDismissed = PreferencesUtils.getString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK, "");
        Set<String> dismissedBirthdays = PreferencesUtils.delimitedStringToSet(birthdaysDismissed);

        List<BirthdaysThisWeekCard.BirthdayInfo> cards = new ArrayList<BirthdaysThisWeekCard.BirthdayInfo>();

        // start w/ yesterday (index -1)
        for (int deltaDays = -1; deltaDays < BIRTHDAY_NOTICE; deltaDays++) {
            Day thisDay = calendarProvider.getDay(DateUtils.getDatePlusDays(progDate, deltaDays),
                    CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API,
                    true);

            if (thisDay != null && thisDay.getCalendarItems() != null) {
                for (CalendarItem event : thisDay.getCalendarItems()) {
                    BirthdayDetails bd = event.getBirthdayDetails();
                    // Today's birthdays tied to a household member are left out because
                    // BirthdayDayOfCard shows those. Items without BirthdayDetails are skipped
                    // too.
                    if (event.isBirthday() && !(deltaDays == 0 && event.itemDetails.householdMember != null) && bd != null) {
                        String id = event.itemDetails.getId();
                        // A dismissed id still gets a row; it just cannot make the card visible on
                        // its own.
                        if (!dismissedBirthdays.contains(id)) {
                            show = true;
                        }
                        String name = bd.mDetails.name;
                        // Age is appended only when positive, so name N with age 30 becomes "N
                        // (30)", while zero or less keeps the plain name.
                        if (bd.getBirthdayAge() > 0) {
                            name += " (" + bd.getBirthdayAge() + ")";
                        }
                        String day;
                        // Offsets -1, 0 and 1 get the localized yesterday, today and tomorrow
                        // words. Offsets 2 to 6 use the weekday name of that day's date.
                        if (deltaDays == -1)
                            day = mActivity.getString(R.string.message_yesterday);
                        else if (deltaDays == 0)
                            day = mActivity.getString(R.string.message_today);
                        else if (deltaDays == 1)
                            day = mActivity.getString(R.string.message_tomorrow);
                        else
                            day = DateFormats.weekdayOnlyFormatToString(thisDay.getDate());
                        BirthdayInfo info = new BirthdayInfo(event, day, name, id);
                        cards.add(info);
                    }
                }
            }
            // Clearing mView when the rows differ from the stored ones makes the next setUpData
            // rebuild instead of returning early.
            if (!cards.equals(mBirthdaysToShow)) {
                mView = null;
            }
            mBirthdaysToShow = cards;
        }
        return show;
    }


    private void setUpView() {
        // A new card is inflated on each getView call, so rows are never added twice to one
        // container.
        mView = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.cozi_today_birthdays_this_week_card, null);
        ViewGroup birthdays = mView.findViewById(R.id.birthday_container);

        ImageView bdayFlag = mView.findViewById(R.id.icon);

        TodayActivity.makeCardDot(R.drawable.im_birthdays_white_16dp, bdayFlag, null, mActivity);

        for (int i = 0; i < mBirthdaysToShow.size(); i++) {
            BirthdayInfo info = mBirthdaysToShow.get(i);
            // The container is passed to the row builder as the parent argument, and the row is
            // then added to it explicitly.
            View list_bdays_view = TodayActivity.createBirthdayCardRow(mActivity, info.item, info.day, info.name, birthdays);
            birthdays.addView(list_bdays_view);
        }

        setupSponsoredBirthday(mActivity, mView);
    }

    /**
     * Set up the sponsored birthday portion of this card
     */
    static void setupSponsoredBirthday(Activity activity, ViewGroup view) {

        // Works on any view that contains a sponsor_logo ImageView. Nothing changes unless a
        // sponsor with a logo URL is configured.
        AdvertisingFeatures.Sponsor sponsor = ClientConfigurationProvider.getInstance(activity).getBirthdaySponsor();

        if (sponsor != null && sponsor.mLogoUrl != null) {
            ImageView logo = view.findViewById(R.id.sponsor_logo);
            // Glide loads the logo into the ImageView asynchronously, tied to the activity, before
            // the view is made visible.
            Glide.with(activity).load(sponsor.mLogoUrl).into(logo);
            logo.setVisibility(View.VISIBLE);
            // The logo becomes clickable only when a link URL exists. A click opens that link with
            // ACTION_VIEW, letting the system choose the handler.
            if (sponsor.mLogoLinkUrl != null) {
                logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(sponsor.mLogoLinkUrl));
                        activity.startActivity(intent);
                    }
                });

            }
        }
    }

    @Override
    public void callAnalyticsCardShown() {
        // super clears the once-per-resume flag. The tracking call below does not check that flag
        // and runs on each call where the sponsor has a logo and a tracking URL.
        super.callAnalyticsCardShown();

        AdvertisingFeatures.Sponsor bdSponsor = ClientConfigurationProvider
                .getInstance(mActivity)
                .getBirthdaySponsor();

        if (bdSponsor != null && (bdSponsor.mLogoUrl != null) && (bdSponsor.mTrackingUrl != null)) {
            // The tracking URL is requested in the background, so this call does not wait for a
            // response.
            RestCaller.REST_CALLER.callBackgroundUri(mActivity, bdSponsor.mTrackingUrl);
        }
    }


    @Override
    public void onCardClick() {
        mActivity.showBirthday();
    }

    @Override
    public boolean onDismiss() {
        //get the previous value of the dismissed birthdays
        mPreviousDismissedBirthdays = PreferencesUtils.getString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK, "");

        //store the ids of all birthdays shown on this card as dismissed
        String dismissedBirthdays = "";
        // Replaces the stored value with the ids of every current row, each followed by "%@", so
        // ids a and b give "a%@b%@". Ids not in the current rows are not kept.
        for (BirthdayInfo info : mBirthdaysToShow) {
            dismissedBirthdays += info.id + "%@";
        }
        PreferencesUtils.putString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK, dismissedBirthdays);
        return true;
    }

    @Override
    public void onUndoDismiss() {
        // Restores the value read by the preceding onDismiss on this card.
        PreferencesUtils.putString(mActivity, CoziPreferenceKey.COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK, mPreviousDismissedBirthdays);
    }

    @Override
    public View getView() {
        // The view is rebuilt from mBirthdaysToShow on every call.
        setUpView();
        return mView;
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Bdays This week";
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to Birthdays";
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }

    /**
     * One row of the card: the calendar item, its day label, the display name with optional age,
     * and the item id used as the dismiss key. As an inner class, each instance also holds a
     * reference to its card.
     */
    public class BirthdayInfo {
        public CalendarItem item;
        public String day;
        public String name;
        public String id;

        public BirthdayInfo(CalendarItem item, String day, String name, String id) {
            this.item = item;
            this.day = day;
            this.name = name;
            this.id = id;
        }
    }
}
