/*
 * Shows one sponsored or unsponsored content card on the Today screen, built from an ad payload
 * string. onCoziTodayCard pulls out the JSON object wrapped in parentheses, parses it into
 * FeaturedOfferDetails and hands it to populateContentCard. populateContentCard fills the single
 * inflated view, fires the tracking pixels and records the fill time that shouldFill checks.
 * setUpData only reports the flag that populateContentCard, onDismiss and onUndoDismiss set, so
 * the card is listed only after a successful fill. Clicks go through goToContentUrl, which unwraps
 * deep links nested in query parameters and then either launches an in-app area or opens an
 * ACTION_VIEW intent; dismissals are remembered by title in preferences.
 */
package com.cyrazo.android.home.home.card;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.Locale;
import java.util.Set;

public class ContentCard extends AbstractCard {

    private static final String LOG_TAG = "CoziToday";
    /**
     * Greedy match that captures the brace-delimited text between the outer parentheses, so
     * cb({"a":1}); becomes {"a":1}. If the pattern does not match, replaceAll returns the input
     * unchanged and the raw string is parsed as it is.
     */
    private static final String FEATURED_OFFER_PATTERN = ".*\\((\\{.*\\})\\).*";
    /**
     * Compared against System.currentTimeMillis, so 1800000 ms is 30 minutes between fills.
     */
    private static final long AD_FILL_BLACKOUT_PERIOD = 1800000L;

    private String mCurrentContentImageClickTarget = null;
    private String mCurrentContentTextClickTarget = null;
    private String mCurrentContentTitle = null;
    private String mAnalyticsCardClickAction = null;

    /**
     * Time of the last fill that actually showed a card; 0 means never filled, so shouldFill is
     * true at first.
     */
    private long mLastCardFill = 0;
    /**
     * Set by populateContentCard, onDismiss and onUndoDismiss; setUpData reads it to decide
     * whether the card is listed.
     */
    private boolean mShowCard = false;

    /**
     * Dismissed-titles string as it was before the latest onDismiss, kept so onUndoDismiss can
     * write it back.
     */
    private String mPreviousDismissedCards = null;
    protected View mView = null;
    private boolean mIsSponsored = false;

    /**
     * Returns the same two slot names that getAnalyticsCardSlot chooses between.
     */
    public String[] getContentCardSlots() {
        return new String[] { "Sponsored Content", "Unsponsored Content" };
    }

    public ContentCard(TodayActivity activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);

        // The view is inflated once here and reused; every later fill rewrites its children in
        // place.
        mView = mActivity.getLayoutInflater().inflate(
                R.layout.cozi_today_content_card_contents, null, false);

        TodayActivity.makeCardDot(
                R.drawable.ic_web_white_16dp,
                (ImageView) mView.findViewById(R.id.icon), null, mActivity);
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType updatedDataType) {
        // Hidden while the new-account flag is set, and until a populated payload has set
        // mShowCard.
        return !mActivity.newAccountIUE && mShowCard;
    }

    boolean shouldFill() {
        // True once the blackout has passed since the last shown fill: a fill at t=1000 keeps this
        // false until the clock passes 1801000.
        return (this.mLastCardFill + AD_FILL_BLACKOUT_PERIOD) < System.currentTimeMillis();
    }

    public void onCoziTodayCard(String adData) {
        FeaturedOfferDetails adDetails = null;
        // A null payload or a parse failure lands in the catch and leaves adDetails null, which
        // populateContentCard treats as nothing to show.
        try {
            // The offer JSON is wrapped in a callback; strip line breaks and extract it
            adData = adData.replace("\n", "").replace("\r", "");
            // Line breaks are removed first because the dot in the pattern does not match them, so
            // a multi-line payload would not match and would be left whole.
            String featured = adData.replaceAll(FEATURED_OFFER_PATTERN, "$1");
            adDetails = Model.parseObject(featured, FeaturedOfferDetails.class);
        } catch (Exception ex) {
            LogUtils.log(LOG_TAG,
                    "getAddToCoziDetails: Problem parsing add to Cozi data",
                    ex);
        }
        // A payload counts as sponsored only when adSponsored is exactly the string 1. A null
        // adDetails takes the else branch, where populateContentCard returns false, so
        // contentCardLoaded runs only after a successful fill.
        if (adDetails!=null && !StringUtils.isNullOrEmpty(adDetails.adSponsored) && adDetails.adSponsored.equals("1")) {
            if (populateContentCard(adDetails, true)) {
                mActivity.contentCardLoaded();
            }
        }
        else {
            if (populateContentCard(adDetails, false)) {
                mActivity.contentCardLoaded();
            }
        }
    }

    private boolean populateContentCard(FeaturedOfferDetails adDetails, boolean isSponsored) {
        // Reset first so an empty, unparsed or dismissed payload hides any card that an earlier
        // fill had shown.
        mShowCard = false;
        // At least one of image, title or body must be non-empty for the card to be filled.
        if (adDetails != null
                && (!StringUtils.isNullOrEmpty(adDetails.image)
                        || !StringUtils.isNullOrEmpty(adDetails.adTitle) || !StringUtils
                            .isNullOrEmpty(adDetails.bodyCopy))) {

            mIsSponsored = isSponsored;

            /*
             *  Bail out early if we've already dismissed this card (matched by title)
             */
            String dismissedContentCard = PreferencesUtils.getString(mActivity,
                    CoziPreferenceKey.COZI_TODAY_DISMISSED_CONTENT_CARD, "");
            Set<String> dismissedItems = PreferencesUtils.delimitedStringToSet(dismissedContentCard);
            // Dismissals are matched by title alone, so any offer with a dismissed title is
            // skipped, and its tracking pixels are not fired.
            if (dismissedItems.contains(adDetails.adTitle)) {
                mShowCard = false;
                return false;
            }

            mShowCard = true;
            // Recorded only on a shown fill, which restarts the blackout checked by shouldFill.
            mLastCardFill = System.currentTimeMillis();

            ImageView img = mView.findViewById(R.id.content_card_picture);
            // One fixed default image URL is treated the same as having no image.
            if (!StringUtils.isNullOrEmpty(adDetails.image)
                    && !"http://content.aimatch.com/default.gif".equals(adDetails.image)) {
                mActivity.getImageDownloader()
                        .download(adDetails.image, img, null, false);

                // The click listener is attached only when an image is shown, so image clicks
                // reach goToContentUrl only then.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onContentImageClick(v);
                    }
                });

                // Show it
                img.setVisibility(View.VISIBLE);
            }
            else {
                // Clearing the drawable keeps a picture from an earlier fill from lingering in the
                // reused view.
                img.setImageDrawable(null);
                img.setVisibility(View.GONE);
            }
            // The badge reads adSponsored directly, using the same exactly-1 rule that produced
            // the isSponsored argument.
            if (!StringUtils.isNullOrEmpty(adDetails.adSponsored) && adDetails.adSponsored.equals("1")) {
                mView.findViewById(R.id.content_card_sponsored).setVisibility(View.VISIBLE);
            }
            else {
                mView.findViewById(R.id.content_card_sponsored).setVisibility(View.GONE);
            }

            // Save the links for later when the card is clicked.
            mCurrentContentImageClickTarget = adDetails.imageclickUrl;
            mCurrentContentTextClickTarget = adDetails.textclickUrl;
            // The title is used for analytics, and onDismiss stores it to suppress this offer on
            // later fills.
            mCurrentContentTitle = adDetails.adTitle;

            TextView tv = mView.findViewById(R.id.content_card_header);
            // Empty text is set explicitly so text from an earlier fill in the reused view is
            // overwritten.
            if (!StringUtils.isNullOrEmpty(adDetails.adTitle)) {
                tv.setText(adDetails.adTitle);
            }
            else {
                tv.setText("");
            }

            TextView tv2 = mView.findViewById(R.id.content_card_text);
            if (!StringUtils.isNullOrEmpty(adDetails.bodyCopy)) {
                tv2.setText(adDetails.bodyCopy);
            }
            else {
                tv2.setText("");
            }

            TextView host = mView.findViewById(R.id.content_card_host);
            if (!StringUtils.isNullOrEmpty(adDetails.clickUrlDomainForDisplay)) {
                host.setVisibility(View.VISIBLE);
                host.setText(adDetails.clickUrlDomainForDisplay);
            }
            else {
                host.setVisibility(View.GONE);
            }

            // Fire the tracking pixels
            if (!StringUtils.isNullOrEmpty(adDetails.pixelUrl1)) {
                // Pixels are requested in the background on every shown fill, so repeated fills of
                // the same offer hit these URLs again.
                RestCaller.REST_CALLER.callBackgroundUri(mActivity, adDetails.pixelUrl1);
            }
            if (!StringUtils.isNullOrEmpty(adDetails.pixelUrl2)) {
                RestCaller.REST_CALLER.callBackgroundUri(mActivity, adDetails.pixelUrl2);
            }
        }
        // True only when the payload had content and its title was not among the dismissed ones.
        return mShowCard;
    }

    /**
     * Resolves a click target in up to two unwrapping steps, each replacing url with a deep link
     * found in a query parameter. For example, a tracker URL whose adurl parameter holds an
     * openapp link is pinged in the background, then url becomes that link with spaces encoded as
     * %20 and is handed to launchArea.
     */
    private void goToContentUrl(String url) {
        if (!StringUtils.isNullOrEmpty(url)) {
            /*
             * App Deep Linking
             */
            // Try to parse first layer of deep link
            if (url.contains("adurl")
                    && url.contains("cozi://openapp")) {
                // getQueryParameter returns the decoded value, so a percent-encoded nested link
                // comes back readable. The Locale.US lowercase check keeps the match independent
                // of the device locale.
                String adURL = Uri.parse(url).getQueryParameter("adurl");
                if (adURL != null
                        && adURL.toLowerCase(Locale.US)
                                .contains("cozi://openapp")) {
                    // Track the user's willingness to click (but couldn't
                    // because deep link).
                    RestCaller.REST_CALLER.callBackgroundUri(mActivity,
                            url);
                    // Spaces in the decoded value are re-encoded so the result parses as a URI
                    // again later.
                    url = adURL.replace(" ",
                            "%20");
                }
            }
            // Try to parse second layer of deep link.
            if (url.contains("cozi_link")) {
                // Runs on the result of the first step, so a link nested two levels deep is
                // reached; the background ping here uses that intermediate url.
                String coziLink = Uri.parse(url).getQueryParameter(
                        "cozi_link");
                if (coziLink != null
                        && coziLink.toLowerCase(Locale.US).contains(
                                "cozi://openapp")) {
                    // Track the user's willingness to click (but couldn't
                    // because deep link).
                    RestCaller.REST_CALLER.callBackgroundUri(mActivity, url);
                    url = coziLink
                            .replace(" ",
                                    "%20");
                }
            }
            // Openapp links stay in the app. The action string keeps the path after the prefix, so
            // a path of calendar gives to Openapp calendar, which getAnalyticsCardClickAction then
            // returns.
            if (url.startsWith("cozi://openapp")) {
                mActivity.launchArea(url);

                mAnalyticsCardClickAction =
                        "to Openapp" + " " +
                                url.replace(
                                        "cozi://openapp/",
                                        "");
                return;
            }

            // Any other URL goes to whatever activity handles ACTION_VIEW; a failure to start it,
            // such as having no handler, is only logged.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                mActivity.startActivity(intent);
            } catch (Exception e) {
                LogUtils.log(LOG_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Image and text clicks use separate targets saved by populateContentCard; before any fill
     * both are null and goToContentUrl does nothing.
     */
    public void onContentImageClick(View v) {
        goToContentUrl(mCurrentContentImageClickTarget);
    }

    public void onContentTextClick(View v) {
        goToContentUrl(mCurrentContentTextClickTarget);
    }

    @Override
    public void onCardClick() {
        // A tap on the card body follows the text target.
        onContentTextClick(null);
    }

    @Override
    public boolean onDismiss() {
        // The stored string is read before writing so onUndoDismiss can restore exactly this
        // value.
        mPreviousDismissedCards = PreferencesUtils.getString(mActivity,
                CoziPreferenceKey.COZI_TODAY_DISMISSED_CONTENT_CARD, "");
        // If there are other dismissed cards, append the addition. Otherwise, set as the new dismissal.
        String newDismissedCards = !StringUtils.isNullOrEmpty(mPreviousDismissedCards)
                ? mPreviousDismissedCards + "%@" + mCurrentContentTitle
                : mCurrentContentTitle;
        // Storing the title makes populateContentCard skip this offer on later fills.
        PreferencesUtils.putString(mActivity,
                CoziPreferenceKey.COZI_TODAY_DISMISSED_CONTENT_CARD, newDismissedCards);
        mShowCard = false;
        return true;
    }

    @Override
    public void onUndoDismiss() {
        // Restores the whole pre-dismiss string and shows the card again without refilling it.
        PreferencesUtils.putString(mActivity,
                CoziPreferenceKey.COZI_TODAY_DISMISSED_CONTENT_CARD, mPreviousDismissedCards);
        mShowCard = true;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public String getAnalyticsCardSlot() {
        // The slot follows the flag recorded by the last payload that had content.
        if (this.mIsSponsored) {
            return "Sponsored Content";
        }
        else {
            return "Unsponsored Content";
        }
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        // Once a deep link has been launched, its action is returned. Until then, the text click
        // target is reported as a browser action, even when that target is null.
        if (mAnalyticsCardClickAction != null){
            return mAnalyticsCardClickAction;
        }
        else {
            return "to Browser" + " " + this.mCurrentContentTextClickTarget;
        }
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return this.mCurrentContentTitle;
    }

    /**
     * Plain holder filled by Model.parseObject from the extracted JSON. Fields that are not set
     * stay null, and populateContentCard checks the displayed ones with isNullOrEmpty.
     */
    public static class FeaturedOfferDetails {
        public String adSponsored;
        public String bodyCopy;
        public String image;
        public String imageclickUrl;
        public String textclickUrl;
        public String adTitle;
        public String clickUrlDomainForDisplay;

        // tracking pixels
        public String pixelUrl1;
        public String pixelUrl2;
    }
}
