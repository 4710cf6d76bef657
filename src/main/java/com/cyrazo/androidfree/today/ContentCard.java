package com.cyrazo.androidfree.today;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.newmodel.Model;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.Set;

/**
 *****************************************************************************
 * This represents a remotely retrieved Content card that sits in the main Today
 * list.
 *****************************************************************************
 */
public class ContentCard extends AbstractCard {
  /**
   * TAG for logging
   */
  private static final String LOG_TAG = "CoziToday";

  /**
   * Captures the first brace-delimited object inside parentheses, so a response wrapped as
   * callback({...}); yields just {...}. The match is greedy, so it spans from the first "{" after
   * "(" to the last "})". Line breaks are stripped first because "." does not match them.
   */
  private static final String FEATURED_OFFER_PATTERN = ".*\\((\\{.*\\})\\).*";

  /**
   * The minimum time between fills of the ad space.
   */
  private static final long AD_FILL_BLACKOUT_PERIOD = AlarmManager.INTERVAL_HALF_HOUR;

  /**
   * The target if the user clicks the image.
   */
  private String mCurrentContentImageClickTarget = null;

  /**
   * The target if the user clicks the text or anything else in the card.
   */
  private String mCurrentContentTextClickTarget = null;

  /**
   * The current title of the content card.
   */
  private String mCurrentContentTitle = null;

  /**
   * The time of the last card fill in milliseconds.
   */
  private long mLastCardFill = 0;

  /**
   * If true, the card contains data we should display.
   */
  private boolean mShowCard = false;

  /**
   * The stored titles of dismissed cards before the last dismiss.
   */
  private String mPreviousDismissedCards = null;

  /**
   * The contents of the card.
   */
  private View mView = null;

  /**
   * Whether this content card is a sponsored post.
   */
  private boolean mIsSponsored = false;

  /**
   ***************************************************************************
   * {@inheritDoc}
   ***************************************************************************
   */
  public ContentCard(CoziTodayListView activity, CoziTodayListAdapter owner) {
    // The contents view is inflated once and reused for every fill, so each fill must reset every
    // widget it touches.
    super(activity, owner);
    mView = mActivity.getLayoutInflater().inflate(R.layout.cozi_today_content_card_contents, null, false);
    CoziTodayListView.makeCardDot(R.drawable.nav_live_simply, (ImageView) mView.findViewById(R.id.icon),
            null, mActivity);
  }

  /**
   ********************************************************************************
   * {@inheritDoc}
   ********************************************************************************
   */
  @Override
  public boolean setUpData(ResourceState.CoziDataType updateDataType) {
    // The card is listed only while the new-account flag is off and the last fill left mShowCard
    // true.
    return !CoziTodayListView.NEW_ACCOUNT_IUE && mShowCard;
  }

  /**
   * Whether or not we can fill/refresh this card.
   *
   * @return true if the blackout period since the last fill has passed
   */
  boolean shouldFill() {
    // A fill only moves mLastCardFill when a card is actually shown, so failed or dismissed fills
    // do not start the half-hour blackout.
    return (mLastCardFill + AD_FILL_BLACKOUT_PERIOD) < System.currentTimeMillis();
  }

  /**
   **************************************************************************************
   * This is called by the listener when it wants to put up the card. This function will
   * <ol>
   * <li>Populate the UI elements in the card.</li>
   * <li>If the card should be shown, tell mActivity (the CoziTodayListView) so it refreshes its cards.</li>
   * </ol>
   **************************************************************************************
   */
  public void onCoziTodayCard(String featuredOfferDetailsJson) {
    // Stays null when the input is null, unparsable, or fails the pattern; populateContentCard
    // then hides the card.
    FeaturedOfferDetails featuredOfferDetails = null;
    try {
      String offerDetailsResponse =
              featuredOfferDetailsJson.replace("\n", "").replace("\r", "")
                      .replaceAll(FEATURED_OFFER_PATTERN, "$1");
      featuredOfferDetails = Model.parseObject(offerDetailsResponse, FeaturedOfferDetails.class);
    } catch (Exception e) {
      LogUtils.log(LOG_TAG, "getAddToCoziDetails: Problem parsing add to Cozi data", e);
    }

    boolean shouldShowCard;
    // Only the exact string "1" marks a post as sponsored; any other value, including null, counts
    // as unsponsored.
    if (featuredOfferDetails != null && !StringUtils.isNullOrEmpty(featuredOfferDetails.adSponsored)
            && featuredOfferDetails.adSponsored.equals("1")) {
      shouldShowCard = populateContentCard(featuredOfferDetails, true);
    } else {
      shouldShowCard = populateContentCard(featuredOfferDetails, false);
    }
    if (shouldShowCard) {
      // Let the Today screen refresh its cards.
      mActivity.contentCardLoaded();
    }
  }

  /**
   * Populate the content card. Returns true if the card has an image, title or body and was not dismissed.
   */
  private boolean populateContentCard(FeaturedOfferDetails featuredOfferDetails, boolean isSponsored) {
    // Cleared first so an empty or dismissed response hides a card shown by an earlier fill.
    mShowCard = false;
    if ((featuredOfferDetails != null)
            && (!StringUtils.isNullOrEmpty(featuredOfferDetails.image)
            || !StringUtils.isNullOrEmpty(featuredOfferDetails.adTitle)
            || !StringUtils.isNullOrEmpty(featuredOfferDetails.bodyCopy))) {
      // Set before the dismissed check, so a dismissed fill still changes the analytics slot.
      mIsSponsored = isSponsored;
      // If the user has dismissed this card, don't show it.
      Set<String> dismissedCards = PreferencesUtils
              .delimitedStringtoSet(PreferencesUtils.getString(mActivity,
                      PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CONTENT_CARD, ""));

      // Dismissals are keyed by title. Cards with the same title share a dismissal, and a null
      // title matches only if the stored set holds null.
      if (dismissedCards.contains(featuredOfferDetails.adTitle)) {
        mShowCard = false;
        return mShowCard;
      }

      // Set before the view is populated, so the return value does not depend on the image
      // download.
      mShowCard = true;
      // Update last time we had a card fill.
      mLastCardFill = System.currentTimeMillis();

      ImageView image = (ImageView) mView.findViewById(R.id.content_card_picture);

      // This exact URL is treated as having no image, and the image view is hidden.
      if (!StringUtils.isNullOrEmpty(featuredOfferDetails.image)
              && !"http://content.aimatch.com/default.gif".equals(featuredOfferDetails.image)) {
        // Image and text targets are separate, so a click on the image opens imageclickUrl, not
        // textclickUrl.
        mActivity.getImageDownloader().download(featuredOfferDetails.image, image, null, false);
        image.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View unused) {
            onContentImageClick(unused);
          }
        });
        image.setVisibility(View.VISIBLE);
      } else {
        // Remove previous images.
        image.setImageDrawable(null);
        // GONE removes the space the image took, so the text fills the card.
        image.setVisibility(View.GONE);
      }

      if (!StringUtils.isNullOrEmpty(featuredOfferDetails.adSponsored)
              && featuredOfferDetails.adSponsored.equals("1")) {
        mView.findViewById(R.id.content_card_sponsored).setVisibility(View.VISIBLE);
      } else {
        mView.findViewById(R.id.content_card_sponsored).setVisibility(View.GONE);
      }

      // Store the click targets for the click handlers.
      mCurrentContentImageClickTarget = featuredOfferDetails.imageclickUrl;
      // The previous targets are always overwritten, even with null, so an old link is never
      // opened from a new card.
      mCurrentContentTextClickTarget = featuredOfferDetails.textclickUrl;

      // onDismiss records this title, so it must be set on every shown fill.
      mCurrentContentTitle = featuredOfferDetails.adTitle;

      // Now populate the data.
      TextView headerText = (TextView) mView.findViewById(R.id.content_card_header);
      if (!StringUtils.isNullOrEmpty(featuredOfferDetails.adTitle)) {
        headerText.setText(featuredOfferDetails.adTitle);
      } else {
        // Cleared explicitly because the view is reused and would otherwise keep the last card's
        // text.
        headerText.setText("");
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

      // This stuff sends an impression pixel in the background.
      if (!StringUtils.isNullOrEmpty(featuredOfferDetails.pixelUrl1)) {
        // Impression pixels fire on every shown fill, not each time the card is displayed.
        RestCaller.REST_CALLER.callBackgroundUri(mActivity, featuredOfferDetails.pixelUrl1);
      }

      if (!StringUtils.isNullOrEmpty(featuredOfferDetails.pixelUrl2)) {
        RestCaller.REST_CALLER.callBackgroundUri(mActivity, featuredOfferDetails.pixelUrl2);
      }
    }

    return mShowCard;
  }

  /**
   ********************************************
   * This does the actual browser launch.
   ********************************************
   */
  private void goToContentUrl(String url) {
    // An empty or null target does nothing, not even a click analytics event.
    if (!StringUtils.isNullOrEmpty(url)) {
      try {
        // A failed launch, such as no app able to handle the URL, is logged and the click is still
        // counted.
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      } catch (Exception ex) {
        LogUtils.log(LOG_TAG, ex.getMessage(), ex);
      }
      callAnalyticsCardClick();
    }
  }

  /**
   **********************************************************************************************
   * Go to the specified link. This does an activity launch of a browser with the content of the link.
   *
   **********************************************************************************************
   */
  public void onContentImageClick(View unused) {
    goToContentUrl(mCurrentContentImageClickTarget);
  }

  /**
   **********************************************************************************************
   * Go to the specified link. This does an activity launch of a browser with the content of the link.
   *
   **********************************************************************************************
   */
  public void onContentTextClick(View unused) {
    goToContentUrl(mCurrentContentTextClickTarget);
  }

  /**
   * Attempt to open the text link when the card is clicked.
   */
  @Override
  public void onCardClick() {
    // A click anywhere on the card uses the text target, not the image target.
    onContentTextClick(null);
  }

  /**
   **********************************************************************************
   * Get rid of the card for good.
   **********************************************************************************
   */
  @Override
  public boolean onDismiss() {
    // Saved so that onUndoDismiss can restore the list exactly as it was.
    mPreviousDismissedCards = PreferencesUtils.getString(mActivity,
            PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CONTENT_CARD, "");

    String newCards = mCurrentContentTitle;
    if (!StringUtils.isNullOrEmpty(mPreviousDismissedCards)) {
      // "%@" is assumed to be the delimiter that delimitedStringtoSet splits on; if the two
      // differ, dismissed titles will not match.
      newCards = mPreviousDismissedCards + "%@" + mCurrentContentTitle;
    }
    PreferencesUtils.putString(mActivity,
            PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CONTENT_CARD, newCards);

    mShowCard = false;
    return true;
  }

  /**
   **********************************************************************************
   * {@inheritDoc}
   **********************************************************************************
   */
  @Override
  public void onUndoDismiss() {
    // Only the most recent dismiss can be undone, because each onDismiss overwrites
    // mPreviousDismissedCards.
    PreferencesUtils.putString(mActivity,
            PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CONTENT_CARD, mPreviousDismissedCards);
    mShowCard = true;
  }

  /**
   **********************************************************************************
   * {@inheritDoc}
   **********************************************************************************
   */
  @Override
  public View getView() {
    return mView;
  }

  /**
   * Gets the analytics slot depending on whether or not the card is sponsored.
   */
  @Override
  protected String getAnalyticsCardSlot() {
    return mIsSponsored ? "Sponsored Content" : "Unsponsored Content";
  }

  /**
   * Gets the analytics click action message for the card.
   */
  @Override
  protected String getAnalyticsCardClickAction() {
    // Always reports the text target, even when the image was clicked.
    return "to Browser " + mCurrentContentTextClickTarget;
  }

  /**
   * Gets the analytics title of the card.
   */
  @Override
  protected String getAnalyticsCardTitle() {
    return mCurrentContentTitle;
  }

  /**
   *****************************************************************************
   * This is the display data for the content card provided by the server.
   *****************************************************************************
   */
  public static class FeaturedOfferDetails {
    /**
     * All fields are nullable strings filled by Model.parseObject; each use checks for null or
     * empty.
     */
    public String image;
    public String imageclickUrl;
    public String textclickUrl;
    public String clickUrlDomainForDisplay;
    public String bodyCopy;
    public String adTitle;
    public String pixelUrl1;
    public String pixelUrl2;
    public String adSponsored;
  }
}
