package com.cyrazo.android.today;

import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.data.model.Model;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;

import java.util.Locale;
import java.util.Set;

/**
 *  This is the card on "Cozi Today". The most complicated thing about this card is the dismissal functionality. We
 *  store dismissed content card titles in a String (delimted by %@), and compare it to whatever the server is giving
 *  us. The display of this card can be altered by the data sent from the server.
 */
public class ContentCard extends AbstractCard {
    private static final String LOG_TAG = "CoziToday";

    // Offer urls.
    private String mCurrentContentImageClickTarget = null;
    private String mCurrentContentTextClickTarget = null;
    private String mCurrentContentTitle = null;
    private String mAnalyticsCardClickAction = null;

    /**
     * The ad blackout period measured in ms.
     */
    private static final long AD_FILL_BLACKOUT_PERIOD = DateUtils.MINUTE_IN_MILLIS * 30;
    /**
     * Filter for the {} portion of the server reponse.
     */
    private static final String FEATURED_OFFER_PATTERN = ".*\\((\\{.*\\})\\).*";

    private long mLastCardFill = 0l;
    private boolean mShowCard = false;
    private String mPreviousDismissedCards = null;

    protected View mView = null;

    /**
     *  Used to determine which analytics slot to register the content card with.
     */
    private boolean mIsSponsored = false;

    public ContentCard(CoziTodayListView coziTodayListView, CoziTodayListAdapter coziTodayListAdapter) {
        super(coziTodayListView, coziTodayListAdapter);

        LayoutInflater li = mActivity.getLayoutInflater();
        mView = li.inflate(R.layout.cozi_today_content_card_contents, null, false);
        ImageView cd = (ImageView) mView.findViewById(R.id.icon);
        CoziTodayListView.makeCardDot(R.drawable.ic_web_white_16dp, cd, null, mActivity);

    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType coziDataType) {
        return !mActivity.NEW_ACCOUNT_IUE && mShowCard;
    }

    /**
     * Has enough time passed for the card to be refilled.
     */
    boolean shouldFill() {
        return mLastCardFill + AD_FILL_BLACKOUT_PERIOD < System.currentTimeMillis();
    }

    /**
     * Called when the Featured Offer details have been retrieved.
     */
    public void onCoziTodayCard(String response) {

        FeaturedOfferDetails offerDetails;
        try {
            // Line breaks are stripped first because "." in FEATURED_OFFER_PATTERN does not match
            // them; without this a multi-line response would not be reduced to its {...} body.
            response = response.replace("\n", "");
            response = response.replace("\r", "");
            // Keeps only the first captured {...} inside parentheses, e.g.
            // "cb({\"adTitle\":\"x\"});" becomes "{\"adTitle\":\"x\"}". A response with no match
            // is passed on unchanged.
            response = response.replaceAll(FEATURED_OFFER_PATTERN, "$1");
            offerDetails = Model.parseObject(response, FeaturedOfferDetails.class);
        } catch (Exception ex) {
            // Any parse failure is treated as "no offer"; populateContentCard then hides the card
            // instead of the exception escaping.
            offerDetails = null;
            LogUtils.log(LOG_TAG, "getAddToCoziDetails: Problem parsing add to Cozi data", ex);
        }

        boolean cardLoaded = false;
        // Only the exact string "1" counts as sponsored; null, empty or any other value selects
        // the unsponsored analytics slot.
        if (offerDetails != null && !StringUtils.isNullOrEmpty(offerDetails.adSponsored) && offerDetails.adSponsored.equals("1")) {
            cardLoaded = populateContentCard(offerDetails, true);
        } else {
            cardLoaded = populateContentCard(offerDetails, false);
        }

        // The activity is only told about a load when the card will actually show, so dismissed or
        // empty offers never trigger a list refresh.
        if (cardLoaded) {
            mActivity.contentCardLoaded();
        }
    }

    /**
     * Populates the card with the server response.
     */
    private boolean populateContentCard(FeaturedOfferDetails featuredOfferDetails, boolean isSponsored) {
        // Cleared up front so every early return leaves the card hidden, even if it was showing a
        // previous offer.
        mShowCard = false;

        // An offer needs at least one of image, title or body to be worth showing.
        if (featuredOfferDetails == null || (StringUtils.isNullOrEmpty(featuredOfferDetails.image)
                        && StringUtils.isNullOrEmpty(featuredOfferDetails.adTitle)
                        && StringUtils.isNullOrEmpty(featuredOfferDetails.bodyCopy))) {
            return mShowCard;
        }

        // Set before the dismissal check, so the analytics slot follows the latest offer even when
        // that offer is hidden.
        mIsSponsored = isSponsored;

        // Check to see if we should show the card as it was dismissed previously
        String previouslyDismissed = PreferencesUtils.getString(mActivity,
                        PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CONTENT_CARD, "");
        // The stored value is the "%@"-joined list written by onDismiss; an empty preference
        // yields no entries.
        Set<String> dismissList = PreferencesUtils.delimitedStringtoSet(previouslyDismissed);
        // If the dismissal list contains this ad card title then don't show the card
        if (dismissList.contains(featuredOfferDetails.adTitle)) {
            // Dismissal is keyed by title alone, so a later offer with the same title stays hidden
            // too.
            mShowCard = false;
            return mShowCard;
        }

        // If we reached this point, then we should show the card and we should also reset the
        // ad blackout period.
        mShowCard = true;
        // The blackout timer restarts only when a card is actually shown; shouldFill stays true
        // after empty or dismissed offers.
        mLastCardFill = System.currentTimeMillis();

        final ImageView picView = (ImageView) mView.findViewById(R.id.content_card_picture);
        if (StringUtils.isNullOrEmpty(featuredOfferDetails.image)
                        || "http://content.aimatch.com/default.gif".equals(featuredOfferDetails.image)) {
            picView.setImageDrawable(null);
            picView.setVisibility(View.GONE);
        } else {
            mActivity.getImageDownloader().download(featuredOfferDetails.image, picView, null, false);

            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContentImageClick(v);
                }
            });

            picView.setVisibility(View.VISIBLE);
        }

        // If the offer is sponsored, then show the "SPONSORED CONTENT" header
        if (!StringUtils.isNullOrEmpty(featuredOfferDetails.adSponsored) && featuredOfferDetails.adSponsored.equals("1")) {
            mView.findViewById(R.id.content_card_sponsored).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.content_card_sponsored).setVisibility(View.GONE);
        }

        // Click targets and title are kept for the click handlers, analytics and onDismiss, which
        // run after this method returns.
        mCurrentContentImageClickTarget = featuredOfferDetails.imageclickUrl;
        mCurrentContentTextClickTarget = featuredOfferDetails.textclickUrl;
        mCurrentContentTitle = featuredOfferDetails.adTitle;
        TextView header = (TextView) mView.findViewById(R.id.content_card_header);
        if (!StringUtils.isNullOrEmpty(featuredOfferDetails.adTitle)) {
            header.setText(featuredOfferDetails.adTitle);
        } else {
            // Cleared explicitly because mView is reused and would otherwise keep the previous
            // offer's text.
            header.setText("");
        }

        TextView text = (TextView) mView.findViewById(R.id.content_card_text);
        if (!StringUtils.isNullOrEmpty(featuredOfferDetails.bodyCopy)) {
            text.setText(featuredOfferDetails.bodyCopy);
        } else {
            text.setText("");
        }

        TextView host = (TextView) mView.findViewById(R.id.content_card_host);
        if (!StringUtils.isNullOrEmpty(featuredOfferDetails.clickUrlDomainForDisplay)) {
            host.setVisibility(View.VISIBLE);
            host.setText(featuredOfferDetails.clickUrlDomainForDisplay);
        } else {
            host.setVisibility(View.GONE);
        }

        // Send the first tracking pixel
        if (!StringUtils.isNullOrEmpty(featuredOfferDetails.pixelUrl1)) {
            RestCaller.REST_CALLER.callBackgroundUri(mActivity,
                featuredOfferDetails.pixelUrl1);
        }

        // Send the second tracking pixel
        if (!StringUtils.isNullOrEmpty(featuredOfferDetails.pixelUrl2)) {
            RestCaller.REST_CALLER.callBackgroundUri(mActivity,
                featuredOfferDetails.pixelUrl2);
        }

        return mShowCard;
    }

    private void goToContentUrl(String uri) {
        if (!StringUtils.isNullOrEmpty(uri)) {
            // If this is an adserver URL, parse it out and get the Cozi openapp: URL
            if (uri.contains("adurl") && uri.contains("cozi://openapp")) {
                Uri parsedUri = Uri.parse(uri);
                String beginCoziUrl = parsedUri.getQueryParameter("adurl");
                if (beginCoziUrl != null && beginCoziUrl.toLowerCase(Locale.US).contains("cozi://openapp")) {
                    // The original ad server URL is still requested in the background so the click
                    // is counted, then the embedded openapp URL is used instead.
                    RestCaller.REST_CALLER.callBackgroundUri(mActivity, uri);
                    // Spaces in the decoded query value are re-encoded so the URL stays valid.
                    uri = beginCoziUrl.replace(" ", "%20");
                }
            }

            // If this URL carries a cozi_link parameter, parse it out and get the Cozi openapp: URL
            if (uri.contains("cozi_link")) {
                Uri parsedUri = Uri.parse(uri);
                String beginCoziUrl = parsedUri.getQueryParameter("cozi_link");
                if (beginCoziUrl != null && beginCoziUrl.toLowerCase(Locale.US).contains("cozi://openapp")) {
                    RestCaller.REST_CALLER.callBackgroundUri(mActivity, uri);
                    uri = beginCoziUrl.replace(" ", "%20");
                }
            }

            // This check is case-sensitive, unlike the lower-cased checks above.
            if (uri.startsWith("cozi://openapp")) {
                mActivity.launchArea(uri);
                // Only openapp launches set a click action; otherwise analytics falls back to the
                // text URL.
                mAnalyticsCardClickAction = "to Openapp " + uri.replace("cozi://openapp/", "");
            } else {
                // startActivity throws when no app handles the URL; the failure is logged and the
                // click does nothing.
                try {
                    Intent iurl = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    mActivity.startActivity(iurl);
                } catch (Exception ex) {
                    LogUtils.log(LOG_TAG, ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Go to the content URL when the image is clicked.
     */
    public void onContentImageClick(View v) {
        goToContentUrl(mCurrentContentImageClickTarget);
    }

    /**
     * Go to the content URL when the text is clicked.
     */
    public void onContentTextClick(View v) {
        goToContentUrl(mCurrentContentTextClickTarget);
    }

    /**
     * Go to the content URL when the card is clicked.
     */
    @Override
    public void onCardClick() {
        // A card click uses the text target, not the image target.
        onContentTextClick(null);
    }

    /**
     * Content card implements the ability to be dismissed.
     */
    @Override
    public boolean onDismiss() {
        // The prior list is saved in a field so onUndoDismiss can restore it exactly.
        mPreviousDismissedCards = PreferencesUtils.getString(mActivity,
            PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CONTENT_CARD, "");

        String stringToSaveInPrefs = mCurrentContentTitle;
        if (!StringUtils.isNullOrEmpty(mPreviousDismissedCards)) {
            // Entries are joined with "%@", e.g. "A" then dismissing "B" stores "A%@B". A title
            // containing "%@" would split into several entries when read back.
            stringToSaveInPrefs = mPreviousDismissedCards + "%@" + mCurrentContentTitle;
        }

        PreferencesUtils.putString(mActivity,
            PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CONTENT_CARD, stringToSaveInPrefs);

        mShowCard = false;
        return true;
    }

    @Override
    public void onUndoDismiss() {
        PreferencesUtils.putString(mActivity,
            PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CONTENT_CARD, mPreviousDismissedCards);
        // Undo shows the card again without rechecking whether it has content.
        mShowCard = true;
    }

    @Override
    public View getView() {
        return mView;
    }

    public String[] getContentCardSlots() {
        return new String[] { "Sponsored Content",
                     "Unsponsored Content"
        };
    }

    @Override
    public String getAnalyticsCardSlot() {
        if (mIsSponsored) {
            return "Sponsored Content";
        }
        return "Unsponsored Content";
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        if (mAnalyticsCardClickAction != null) {
            return mAnalyticsCardClickAction;
        }
        return "to Browser " + mCurrentContentTextClickTarget;
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return mCurrentContentTitle;
    }

    public static class FeaturedOfferDetails {
        public String image;
        public String imageclickUrl;
        public String textclickUrl;
        public String adTitle;
        public String bodyCopy;
        public String clickUrlDomainForDisplay;
        public String pixelUrl1;
        public String pixelUrl2;

        public String adSponsored; // Should be set to "1" if it's sponsored.
    }

}
