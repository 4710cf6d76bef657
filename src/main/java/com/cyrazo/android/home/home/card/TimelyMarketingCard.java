/*
 * Builds one Today-screen card for each time-limited marketing entry in the client configuration,
 * and handles showing, clicking and dismissing those cards. getTimelyMarketingCards reads the
 * configured entries and drops any whose id is in the dismissed-id preference string. It keeps
 * only entries whose start and end times bracket the current time, checked by setUpData. getView
 * inflates the layout from the entry's strings, images and links, and both click paths end in
 * clickActionClick. onDismiss prepends the id to the shared dismissed-id preference and remembers
 * the old value so onUndoDismiss can write it back.
 */
package com.cyrazo.android.home.home.card;

import static com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey.COZI_TODAY_DISMISSED_TIMELY_MARKETING_CARDS;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziWebView;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.util.extension.TimelyMarketingViewExtensionKt;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.TimelyMarketing;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimelyMarketingCard extends AbstractCard {
    private static final String LOG_TAG = "TimelyMarketingCard";

    /**
     * Rebuilt on every getView call; stays null until the first call.
     */
    private View mView = null;

    /**
     * Key of this entry in the configuration map, and the value recorded in the dismissed-id
     * preference.
     */
    private String mId;
    private TimelyMarketing mTimelyMarketing;

    /**
     * Preference value captured by the most recent onDismiss, used only by onUndoDismiss.
     */
    private String mPreviousDismissedIds;

    public TimelyMarketingCard(TodayActivity activity, CoziTodayListAdapter adapter, String id, TimelyMarketing timelyMarketing) {
        super(activity, adapter);

        mId = id;
        mTimelyMarketing = timelyMarketing;
    }

    public static List<TimelyMarketingCard> getTimelyMarketingCards(TodayActivity activity, CoziTodayListAdapter adapter) {
        Map<String, TimelyMarketing> timelyMarketings = ClientConfigurationProvider.getInstance(activity).getTimelyMarketingData();

        List<TimelyMarketingCard> list = new ArrayList<>();

        String intermediateTimelyMarketingCardsStr = PreferencesUtils.getString(activity, COZI_TODAY_DISMISSED_TIMELY_MARKETING_CARDS, "");

        Set<String> dismissedTimelyMarketingCards = PreferencesUtils.delimitedStringToSet(intermediateTimelyMarketingCardsStr);

        // A null or empty map returns an empty list, so no marketing cards are added.
        if (timelyMarketings != null && !timelyMarketings.isEmpty()) {
            for (String key : timelyMarketings.keySet()) {
                // Skipping dismissed ids here avoids building cards that setUpData would reject
                // anyway.
                if(!dismissedTimelyMarketingCards.contains(key)) {
                    TimelyMarketingCard timelyMarketingCard = new TimelyMarketingCard(activity, adapter, key, timelyMarketings.get(key));

                    // Passing null for the data type is enough because setUpData here never reads
                    // it; it checks the dismissed set again, then the date window.
                    if (timelyMarketingCard.setUpData(null)) {
                        list.add(timelyMarketingCard);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType coziDataType) {
        // A missing entry, or a missing start or end time, makes the card ineligible instead of
        // treating the window as open.
        if (mTimelyMarketing != null && mTimelyMarketing.mStartNaiveDatetime != null  && mTimelyMarketing.mEndNaiveDatetime != null) {
            String intermediateTimelyMarketingCardsStr = PreferencesUtils.getString(mActivity, COZI_TODAY_DISMISSED_TIMELY_MARKETING_CARDS, "");

            Set<String> dismissedTimelyMarketingCards = PreferencesUtils.delimitedStringToSet(intermediateTimelyMarketingCardsStr);
            if (dismissedTimelyMarketingCards.contains(mId)) {
                return false;
            }

            Date now = new Date();

            int startDate = now.compareTo(mTimelyMarketing.getStartNaiveDatetimeAsDate());
            int endDate = now.compareTo(mTimelyMarketing.getEndNaiveDatetimeAsDate());

            // Both ends of the window are inclusive: with start 09:00 and end 17:00, at exactly
            // 17:00 endDate is 0, so the card still shows.
            if (startDate >= 0 && endDate <= 0) {
                return true;
            }

        }
        return false;
    }

    private void setUpView() {
        if (mTimelyMarketing != null) {
            mView = mActivity.getLayoutInflater().inflate(R.layout.cozi_today_timely_marketing_card, null);

            // The extension returns -1 when there is no icon resource, and then the icon is
            // hidden.
            final int buttonIconResourceId = TimelyMarketingViewExtensionKt.getButtonIconResourceId(mTimelyMarketing);
            ImageView ctaButtonIcon = mView.findViewById(R.id.cta_button_icon);
            if (buttonIconResourceId != -1) {
                ctaButtonIcon.setImageDrawable(mActivity.getResources().getDrawable(buttonIconResourceId));
                ctaButtonIcon.setColorFilter(mActivity.getResources().getColor(R.color.cozi_today_header_text));
                ctaButtonIcon.setVisibility(View.VISIBLE);
            } else {
                ctaButtonIcon.setVisibility(View.GONE);
            }

            TodayActivity.makeCardDot(
                    TimelyMarketingViewExtensionKt.getCardIconResourceId(mTimelyMarketing),
                    (ImageView) mView.findViewById(R.id.icon),
                    null,
                    mActivity);

            TextView timelyMarketingTitle = mView.findViewById(R.id.timely_marketing_title);
            // Title and body are configured as HTML, so markup in them is rendered instead of
            // shown as text.
            timelyMarketingTitle.setText(Html.fromHtml(mTimelyMarketing.mStrings.mCardTitle));

            TextView timelyMarketingBody = mView.findViewById(R.id.timely_marketing_body);
            timelyMarketingBody.setText(Html.fromHtml(mTimelyMarketing.mStrings.mCardBody));

            if (mView != null) {
                TextView titleTextView = mView.findViewById(R.id.timely_marketing_title);
                if (titleTextView != null) {
                    // The header string is appended to the spoken title so screen readers announce
                    // it as a header.
                    titleTextView.setContentDescription(titleTextView.getText().toString() + mActivity.getString(R.string.cdesc_header));
                }
            }


            // With a photo, the image fills the top edge and padding is removed; without one, the
            // image is hidden and a top margin is added.
            if (!StringUtils.isNullOrEmpty(mTimelyMarketing.mImages.mPhotoUrl)) {
                mActivity.getImageDownloader().download(mTimelyMarketing.mImages.mPhotoUrl, (ImageView) mView.findViewById(R.id.dinner_tonight_image), null, true);
                mView.findViewById(R.id.dinner_tonight_image).setVisibility(View.VISIBLE);
                mView.setPadding(0, 0, 0, 0);
            } else {
                mView.findViewById(R.id.dinner_tonight_image).setVisibility(View.GONE);

                int top = (int) mActivity.getResources().getDimension(R.dimen.cozi_today_card_dot_margin_double);

                mView.setPadding(0, top, 0, 0);
            }

            ClientConfiguration.App.Links.Link timelyMarketingLink = mTimelyMarketing.mLinks.mButtonAction;

            final TextView ctaButton = mView.findViewById(R.id.timely_marketing_cta);

            // The label is shown whenever a usable link exists, but a click listener is attached
            // only when the link also has a URL.
            if (timelyMarketingLink != null && !timelyMarketingLink.isNullLink()) {

                ctaButton.setText(timelyMarketingLink.mLabel);

                if (!StringUtils.isNullOrEmpty(timelyMarketingLink.mUrl)) {
                    ctaButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickActionClick(mTimelyMarketing.mLinks.mButtonAction);
                        }
                    });
                }

                ctaButton.setVisibility(View.VISIBLE);
            } else {
                // The icon belongs to the button, so it is hidden together with it.
                ctaButton.setVisibility(View.GONE);
                ctaButtonIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }

    @Override
    public void onCardClick() {
        // Card taps use the card action, not the button action, and are tracked by the card title.
        if (mTimelyMarketing != null ) {
            clickActionClick(mTimelyMarketing.mLinks.mCardAction);
            mActivity.trackClickedOnMarketingCard(mTimelyMarketing.mStrings.mCardTitle);
        }
    }

    /**
     * Does nothing for a null link or an empty URL. Otherwise the URL first goes to the activity's
     * add-to-Cozi handler. Only if that declines is it opened in the in-app web view or handed to
     * the system, depending on mInApp.
     */
    public void clickActionClick(ClientConfiguration.App.Links.Link link) {
        if (link != null) {
            String urlString = link.mUrl;
            if (!StringUtils.isNullOrEmpty(urlString)) {
                Uri launchUri = Uri.parse(urlString);
                boolean openedAddToCozi = (launchUri != null) && mActivity.launchAddToCozi(launchUri);

                if (!openedAddToCozi) {
                    if (link.mInApp) {
                        CoziWebView.showWebView(mActivity, urlString, link.mLabel);
                    } else {
                        try {
                            // With no app able to handle the URL, the error is logged and the tap
                            // does nothing.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                            mActivity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LogUtils.log(LOG_TAG, e.getMessage(), e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onDismiss() {
        // The current value is saved before overwriting so onUndoDismiss can restore it exactly.
        mPreviousDismissedIds = PreferencesUtils.getString(mActivity, COZI_TODAY_DISMISSED_TIMELY_MARKETING_CARDS, "");

        StringBuilder builder = new StringBuilder();
        // New id goes first: with id "a" and stored "b", the result is "a%@b"; with nothing
        // stored, it is "a%@".
        builder.append(mId);
        builder.append("%@");
        builder.append(mPreviousDismissedIds);

        String dismissedIds = builder.toString();

        PreferencesUtils.putString(mActivity, COZI_TODAY_DISMISSED_TIMELY_MARKETING_CARDS, dismissedIds);

        return true;
    }

    @Override
    public void onUndoDismiss() {
        PreferencesUtils.putString(mActivity, COZI_TODAY_DISMISSED_TIMELY_MARKETING_CARDS, mPreviousDismissedIds);
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return null;
    }

    @Override
    public View getView() {
        // Rebuilds the view on each call, so layout and listeners always reflect the current
        // entry.
        setUpView();
        return mView;
    }

    @Override
    public String getAnalyticsCardSlot() {
        // The configured slot name is used for analytics, or null when there is no entry.
        if (mTimelyMarketing != null ) {
            return mTimelyMarketing.mCardSlot;
        }
        return null;
    }
}
