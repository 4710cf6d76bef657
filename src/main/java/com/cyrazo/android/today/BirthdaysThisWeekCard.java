/*
 * Lists birthdays from yesterday through six days ahead on one card, with a sponsor logo when
 * client configuration supplies one. setUpData rebuilds the BirthdayInfo rows when there is no
 * view yet, no changed type, or a birthday or calendar change, and then returns true only if some
 * listed id is not yet dismissed; other changes keep the current rows and return true. getView
 * inflates the card and one row per entry each time. onDismiss stores the ids now shown in a
 * preference string and keeps the prior value for onUndoDismiss.
 */
package com.cyrazo.android.today;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.data.model.AdvertisingFeatures;
import com.cyrazo.data.model.BirthdayDetails;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.Day;
import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class BirthdaysThisWeekCard extends AbstractCard {
    private ViewGroup mView = null;
    /**
     * Rows last built by setUpData and drawn by setUpView; null until setUpData takes its rebuild
     * branch.
     */
    private List<BirthdayInfo> mBirthdaysToShow;
    private String mPreviousDismissedBirthdays;

    /**
     * Days of notice ahead; with the loop starting at -1 it covers 8 days, yesterday through today
     * plus 6.
     */
    private static final int BIRTHDAY_NOTICE = 7;

    public BirthdaysThisWeekCard(CoziTodayListView activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType changedTypes) {
        ClientConfigurationProvider config = ClientConfigurationProvider.getInstance(mActivity);
        if (!config.canAccessFeature(ClientConfiguration.Feature.Birthdays)) {
            return false;
        }

        // Any of these four conditions forces a rebuild; for any other change type the earlier
        // rows stay and the method returns true.
        if (mView == null || changedTypes == null || ResourceState.CoziDataType.BIRTHDAY_ITEM.equals(changedTypes) || ResourceState.CoziDataType.CALENDAR_ITEM.equals(changedTypes)) {
            CalendarProvider cal = CalendarProvider.getInstance(mActivity);

            Date date = DateUtils.getUncachedToday();
            // Ids of the birthdays that the user has dismissed, stored as a delimited list
            Set<String> dismissedBirthdays = PreferencesUtils.delimitedStringtoSet(PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK, ""));

            List<BirthdayInfo> birthdaysToShow = new ArrayList<BirthdayInfo>();

            // Becomes true once any listed birthday's id is missing from the dismissed set; if all
            // are dismissed or none are found, setUpData returns false.
            boolean hasNewBirthdays = false;

            for (int dayOffset = -1; dayOffset < BIRTHDAY_NOTICE; dayOffset++) {

                final Date dayDate = DateUtils.getDatePlusDays(date, dayOffset);
                Day day = cal.getDay(dayDate, CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API, true);

                if (day != null && day.getCalendarItems() != null) {
                    for (CalendarItem item : day.getCalendarItems()) {
                        BirthdayDetails birthdayDetails = item.getBirthdayDetails();

                        // If today, skip over household member birthdays, these belong to the birthday today card
                        if (item.isBirthday() && (dayOffset != 0 || item.itemDetails.householdMember == null) && birthdayDetails != null) {

                            // The item id is the dismissal key that onDismiss writes and that the
                            // dismissed set is checked against.
                            final String id = item.itemDetails.getId();
                            if (!dismissedBirthdays.contains(id)) {
                                hasNewBirthdays = true;
                            }

                            String name = birthdayDetails.mDetails.name;
                            // The age is appended only when positive, e.g. "Ana" aged 30 becomes
                            // "Ana (30)".
                            if (birthdayDetails.getBirthdayAge() > 0) {
                                name += " (" + birthdayDetails.getBirthdayAge() + ")";
                            }

                            String dayLabel;

                            // Offsets -1, 0 and 1 get fixed words; offsets 2 to 6 show the weekday
                            // name of the day's date.
                            if (dayOffset == -1) {
                                dayLabel = mActivity.getString(R.string.message_yesterday);
                            } else if (dayOffset == 0) {
                                dayLabel = mActivity.getString(R.string.message_today);
                            } else if (dayOffset == 1) {
                                dayLabel = mActivity.getString(R.string.message_tomorrow);
                            } else {
                                dayLabel = DateFormats.weekdayOnlyFormatToString(day.getDate());
                            }

                            birthdaysToShow.add(new BirthdayInfo(item, dayLabel, name, id));
                        }

                    }
                }
            }

            // Force redraw if the contents has changed
            if (!birthdaysToShow.equals(mBirthdaysToShow)){
                // Clearing mView makes the next setUpData call take the rebuild branch, whatever
                // change type it gets.
                mView = null;
            }

            mBirthdaysToShow = birthdaysToShow;
            return hasNewBirthdays;
        }

        return true;
    }

    private void setUpView() {
        mView = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.cozi_today_birthdays_this_week_card, null);
        ViewGroup birthdaysBlock = (ViewGroup) mView.findViewById(R.id.birthday_container);

        ImageView icon = (ImageView) mView.findViewById(R.id.icon);
        CoziTodayListView.makeCardDot(R.drawable.im_birthdays_white_16dp, icon, null, mActivity);


        for (int index = 0; index < mBirthdaysToShow.size(); index++) {
            BirthdayInfo info = mBirthdaysToShow.get(index);
            // Each row is built against birthdaysBlock as its parent and then added to it.
            View birthdayRow = CoziTodayListView.createBirthdayCardRow(mActivity, info.item, info.day, info.name, birthdaysBlock);

            birthdaysBlock.addView(birthdayRow);
        }

        setupSponsoredBirthday(mActivity, mView);
    }

    /**
     * Package-private static helper; it does nothing unless a sponsor with a logo URL exists, then
     * loads the logo with Glide and shows it.
     */
    static void setupSponsoredBirthday(final Activity activity, ViewGroup card) {
        AdvertisingFeatures.Sponsor sponsor = ClientConfigurationProvider.getInstance(activity).getBirthdaySponsor();

        if (sponsor == null || sponsor.mLogoUrl == null) {
            return;
        }

        final ImageView logo = (ImageView) card.findViewById(R.id.sponsor_logo);
        Glide.with(activity).load(sponsor.mLogoUrl).into(logo);
        logo.setVisibility(View.VISIBLE);

        // The click opens the link through an ACTION_VIEW intent, and is set only when a link URL
        // exists.
        if (sponsor.mLogoLinkUrl != null) {
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(sponsor.mLogoLinkUrl));
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void callAnalyticsCardShown() {
        super.callAnalyticsCardShown();
        AdvertisingFeatures.Sponsor sponsor = ClientConfigurationProvider.getInstance(mActivity).getBirthdaySponsor();

        // The same sponsor and logo conditions as setupSponsoredBirthday, plus a tracking URL, so
        // the tracking URL is called whenever the logo could show and this method runs.
        if (sponsor != null && sponsor.mLogoUrl != null && sponsor.mTrackingUrl != null) {
            // tracking URL
            RestCaller.REST_CALLER.callBackgroundUri(mActivity, sponsor.mTrackingUrl);
        }
    }

    @Override
    public void onCardClick() {
        mActivity.performBirthdaysClick();
    }

    @Override
    public boolean onDismiss() {
        // The prior value is kept so onUndoDismiss can restore it.
        mPreviousDismissedBirthdays = PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK, "");
        String data = "";
        for (BirthdayInfo info : mBirthdaysToShow) {
            // Each id is followed by "%@", e.g. ids "a" and "b" give "a%@b%@"; the stored value
            // becomes exactly the ids now shown.
            data += info.id + "%@";
        }
        PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK, data);
        return true;
    }

    @Override
    public void onUndoDismiss() {
        PreferencesUtils.putString(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK, mPreviousDismissedBirthdays);
    }

    @Override
    public View getView() {
        setUpView();
        return mView;
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to Birthdays";
    }

    @Override
    public String getAnalyticsCardSlot() {
        return "Bdays This week";
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }

    /**
     * One row's data: day holds a display label such as yesterday or a weekday name, and id is the
     * item id used for dismissal.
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
