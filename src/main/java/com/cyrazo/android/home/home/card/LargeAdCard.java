/*
 * Shows one native ad on the Today list when advertising is enabled and a stored view counter
 * equals the adapter's threshold. The constructor and setUpData both check this with shouldFill
 * and, when it holds, start a single ad request through initializeAdLoader. When the ad arrives,
 * populateContentAdView binds its assets into the inflated layout, sets mShowCard and notifies the
 * activity, so later setUpData calls can return true. Dismiss and undo keep no state.
 */
package com.cyrazo.android.home.home.card;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ConfigProvider;
import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.util.AdvertisingUtils;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.List;
import java.util.Objects;

public class LargeAdCard extends AbstractCard {

    /**
     * Inflated once in the constructor and returned unchanged by getView; the ad is bound into its
     * native_content_ad_view child.
     */
    private View mView = null;
    /**
     * Set only after an ad has been bound; until then setUpData returns false even when shouldFill
     * holds.
     */
    private boolean mShowCard = false;
    /**
     * Built at most once; its non-null value stops initializeAdLoader from building or starting
     * another request.
     */
    private AdLoader mAdLoader = null;

    public LargeAdCard(TodayActivity activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);

        // inflate the layout for the content ad
        LayoutInflater layoutInflater = mActivity.getLayoutInflater();
        // The layout is inflated without a parent so the adapter can attach it, and it must exist
        // before initializeAdLoader runs because the load callback looks up its ad view.
        mView = layoutInflater.inflate(R.layout.cozi_today_large_ad_card_contents, null, false);
        if(shouldFill())
            initializeAdLoader();
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public boolean setUpData(ResourceState.CoziDataType type) {
        boolean fill = shouldFill();
        if(fill)
            initializeAdLoader();
        // Both must hold: the fill condition for the current view count and an ad already bound.
        // Before the ad arrives this returns false, and contentCardLoaded lets the activity react
        // once it does.
        return fill && mShowCard;
    }

    private void initializeAdLoader() {
        if(null == mAdLoader) {
            // The loader asks for unified native ads on the app's ad unit, binds each one in the
            // listener below and logs failures; the load is started right after the build, and
            // only on the first call.
            mAdLoader = new AdLoader.Builder(mActivity, AdvertisingUtils.getAdUnit())
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Any exception while binding, including the NullPointerException from
                            // a missing headline, body or call to action, is logged and the same
                            // loader is asked to load again.
                            try {
                                UnifiedNativeAdView adView =
                                        (UnifiedNativeAdView) mView.findViewById(R.id.native_content_ad_view);
                                populateContentAdView(unifiedNativeAd, adView);

                            } catch (Exception e) {
                                LogInstrumentation.e("TAG_AD_UTILS", e.toString());
                                AdvertisingUtils.loadAd(mActivity, mAdLoader);
                            }
                        }

                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failed load is only logged; mShowCard stays false, so the card
                            // keeps reporting no data.
                            LogUtils.d("AD_CARD", "Ad failed to load: " + errorCode + ", ad type: " + "content card testing");
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder()
                            .build()).build(); AdvertisingUtils.loadAd(mActivity, mAdLoader);
        }
    }

    // Populates a content ad with data from a given NativeAd.
    private void populateContentAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView contentAdView) {
        // Some assets are guaranteed to be in every NativeContentAd.
        contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
        // Each asset view is registered with the ad view first; setNativeAd is called only after
        // every one is registered and filled.
        contentAdView.setMediaView((MediaView) contentAdView.findViewById(R.id.contentad_image));
        contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
        contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));
        contentAdView.setIconView(contentAdView.findViewById(R.id.contentad_logo));
        contentAdView.setAdvertiserView(contentAdView.findViewById(R.id.contentad_advertiser));

        ((TextView) contentAdView.getHeadlineView()).setText(Objects.requireNonNull(unifiedNativeAd.getHeadline()));
        ((TextView) contentAdView.getBodyView()).setText(Objects.requireNonNull(unifiedNativeAd.getBody()));
        ((TextView) contentAdView.getCallToActionView()).setText(Objects.requireNonNull(unifiedNativeAd.getCallToAction()));
        // A missing advertiser hides its view with INVISIBLE, which keeps its space in the layout;
        // a present one sets the text and makes it visible again.
        String advertiser = unifiedNativeAd.getAdvertiser();
        if (advertiser == null) {
            contentAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) contentAdView.getAdvertiserView()).setText(advertiser);
            contentAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        List<NativeAd.Image> images = unifiedNativeAd.getImages();

        // Only the first image is shown, wrapped into media content by AdvertisingUtils; with an
        // empty list the media view is left as it was.
        if (images.size() > 0) {
            Objects.requireNonNull(contentAdView.getMediaView()).setMediaContent(AdvertisingUtils.getMediaContentWithImage(images.get(0).getDrawable()));
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = unifiedNativeAd.getIcon();

        // A missing icon is hidden the same way as a missing advertiser.
        if (logoImage == null) {
            Objects.requireNonNull(contentAdView.getIconView()).setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) Objects.requireNonNull(contentAdView.getIconView())).setImageDrawable(logoImage.getDrawable());
            Objects.requireNonNull(contentAdView.getIconView()).setVisibility(View.VISIBLE);
        }

        contentAdView.setNativeAd(unifiedNativeAd);
        // The card is marked ready before the activity is notified, so any setUpData call after
        // the notice returns true as long as shouldFill still holds.
        mShowCard = true;
        mActivity.contentCardLoaded();
    }


    @Override
    public void onCardClick() {
        return;
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }

    @Override
    public String getAnalyticsCardSlot() {
        // Analytics report this slot name with a null title and an empty click action.
        return "Advertising";
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "";
    }

    @Override
    public boolean onDismiss() {
        // Dismissing stores nothing, so the card can return the next time shouldFill holds.
        return true;
    }

    @Override
    public void onUndoDismiss() {
        return;
    }


    /**
     * True only when ads are enabled and the stored count equals the threshold exactly: with a
     * threshold of 3, a count of 3 gives true while 2 or 4 give false. A missing count reads as 0.
     */
    boolean shouldFill() {
        if(!ConfigProvider.isAdvertisingEnabled(mActivity))
            return false;
        int views = PreferencesUtils.getInt(mActivity, CoziPreferenceKey.COZI_TODAY_NUMBER_OF_TODAY_VIEWS_SINCE_LARGE_AD_CARD, 0);
        if(views == CoziTodayListAdapter.getNumberOfViewsBeforeLargeAdCard(mActivity)) {
            return true;
        } else {
            return false;
        }
    }
}
