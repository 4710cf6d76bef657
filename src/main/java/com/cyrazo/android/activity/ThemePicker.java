/*
 * Shows the themes as a list, lets the user switch to any theme they can access, and for locked
 * themes shows lock icons, upsell buttons and an upsell footer that start a subscription purchase.
 * onCreate subscribes to billing updates, loads themes and cached product details, and builds the
 * adapter. onResume, purchase callbacks and data updates all go through fillDataIntoView. When
 * themes are loaded it rebuilds the adapter and footer and fills in the price text; when they are
 * not, it shades the window and shows reloading. Billing callbacks refresh mGoogleProducts, which
 * setStrings and the purchase click read.
 */
package com.cyrazo.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cyrazo.android.R;
import com.cyrazo.android.activity.fragment.NavigationFragment;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.SubscriptionProvider;
import com.cyrazo.android.data.ThemesProvider;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.SubscriptionProduct;
import com.cyrazo.data.model.Themes;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.android.lib.ImageDownloader;
import com.cyrazo.android.purchase.BillingManager;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.widget.ForcedBreakTextView;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ThemePicker extends Hilt_ThemePicker implements BillingManager.BillingUpdatesListener {

    private static final String LOG_TAG = "ThemePicker";
    /**
     * Cache prefix handed to the ImageDownloader that fetches theme thumbnails.
     */
    private static final String THEMES_PHOTO_THUMBNAILS_CACHE_PREFIX = "tcp";

    @Inject
    BillingManager billingManager;

    // views
    private ArrayAdapter<ThemeWrapper> mAdapter = null;
    private ImageDownloader mImageDownloader = null;

    // data
    private ClientConfigurationProvider mClientConfigProvider = null;
    private Themes mThemes = null;
    private View mFooterUpsell = null;

    private SubscriptionProduct mSubscriptionProduct = null;
    /**
     * Product details from the billing library, keyed by product name or id as the callers look
     * them up; null until cached or fetched details arrive.
     */
    private HashMap<String, ProductDetails> mGoogleProducts = null;

    @Override
    public void onCreate(Bundle aSavedInstance) {
        super.onCreate(aSavedInstance);
        // Paired with unSubscribeListener in onDestroy, so the manager stops calling back into a
        // destroyed activity.
        billingManager.subscribeListener(this);
        setupData();
        setupViews(aSavedInstance);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkIsConnectedAndShowDialogIfNot();
        // Runs on every resume, so theme access is re-read and a purchase made elsewhere unlocks
        // rows when the user returns.
        fillDataIntoView();
    }

    @Override
    protected void onDestroy() {
        billingManager.unSubscribeListener(this);
        super.onDestroy();
    }

    private void constructAdapter() {
        mAdapter = new ArrayAdapter<ThemeWrapper>(this, R.layout.theme_picker_item_row) {
            @Override
            public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
                // Reuses a recycled row when the list offers one and inflates a new row only
                // otherwise.
                View result = aConvertView;
                if (result == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    result = inflater.inflate(R.layout.theme_picker_item_row, aParent, false);
                }
                ThemeWrapper theme = getItem(aPosition);
                // Rebinds every view in the row and attaches fresh click listeners, because a
                // recycled row still holds the previous theme's state.
                theme.populate(result, aPosition);
                return result;
            }
        };
    }

    private void setupData() {
        getThemesFromProvider();
        mClientConfigProvider = ClientConfigurationProvider.getInstance(this);
        mImageDownloader = new ImageDownloader(this, THEMES_PHOTO_THUMBNAILS_CACHE_PREFIX);
        // Must run after mClientConfigProvider is assigned, since findProducts dereferences it
        // right away.
        findProducts();
        constructAdapter();
    }

    @Override
    public void setupCobrand() {
        super.setupCobrand();
        if (mFooterUpsell != null) {
            mFooterUpsell.setBackgroundColor(ClientConfigurationProvider.getInstance(this)
                                                 .getTitleBarColor());
        }
    }

    private void setupViews(Bundle aSavedInstance) {
        setContentView(R.layout.activity_up, R.layout.theme_picker_content);
        setupActionBar(ActionBarManager.ActionBarType.UP);
        setActionBarTitle(getString(R.string.header_choose_theme), false);
        setupWindowShade();
    }

    private void setStrings() {
        if (mFooterUpsell != null) {
            String formattedSkuPrice = null;
            String formattedMonthlySkuPrice = null;
            // The price is looked up by the subscription product's name. With no product, no
            // details or an empty price map, both prices stay null and the generic text is used.
            if (mSubscriptionProduct != null && mGoogleProducts != null && mGoogleProducts.containsKey(
                    mSubscriptionProduct.getName())) {
                ProductDetails details = mGoogleProducts.get(mSubscriptionProduct.getName());
                if (details != null) {
                    HashMap<String, String> priceMap = BillingManager.Companion
                        .getGoogleSkuPriceObject(details);
                    if (!priceMap.isEmpty()) {
                        formattedSkuPrice = priceMap.get("formattedPrice");
                        formattedMonthlySkuPrice = DualUpsell.getMonthlySubsPrice(priceMap);
                    }
                }
            }

            ForcedBreakTextView upsellDescription =
                (ForcedBreakTextView) findViewById(R.id.upsell_subscription_description);
            // Only formattedSkuPrice decides which text is shown. The view gets a text with breaks
            // and a no-break alternate string.
            if (formattedSkuPrice != null) {
                upsellDescription.setText(Html.fromHtml(getString(
                    R.string.message_dual_upsell_subscription_description_price, formattedSkuPrice,
                    formattedMonthlySkuPrice)));
                upsellDescription.setAlternateString(Html.fromHtml(getString(
                    R.string.message_dual_upsell_subscription_description_price_no_breaks,
                    formattedSkuPrice, formattedMonthlySkuPrice)));
            }
            else {
                upsellDescription.setText(R.string.message_dual_upsell_subscription_description);
                upsellDescription.setAlternateString(
                    getString(R.string.message_dual_upsell_subscription_description_no_breaks));
            }
        }
    }

    private void findProducts() {
        // Product details matter only while the Themes feature is locked; otherwise the upsell
        // never appears.
        if (!mClientConfigProvider.canAccessFeature(ClientConfiguration.Feature.Themes)) {
            mSubscriptionProduct = SubscriptionProvider.getInstance(this).getSubscriptionProduct();
            if (mSubscriptionProduct != null) {
                String apiKey = RestCaller.REST_CALLER.getAPIKey(this);
                // Cached details are read only for this API key. For any other key,
                // mGoogleProducts stays null until onSkuDetailsResponse supplies it.
                if ("droidmob_uni".equals(apiKey)) {
                    HashMap<String, ProductDetails> skuDetails = BillingManager.Companion
                        .getCachedSkuDetails();
                    if (skuDetails != null) {
                        recordProducts(skuDetails);
                    }
                }
            }
        }
    }

    /**
     * With no themes yet, input is blocked behind the shade and reloading indicator until
     * dataUpdated loads them.
     */
    private void fillDataIntoView() {
        if (mThemes != null) {
            recreateAdapter();
            setStrings();
            setWindowShade(false);
        }
        else {
            turnOffUserInput();
        }
    }

    private void turnOffUserInput() {
        setWindowShade(true);
        setReloading(true);
    }

    /**
     * Rebuilds the adapter from scratch and returns true when at least one theme was added.
     */
    private boolean recreateAdapter() {
        boolean hasContent = false;
        constructAdapter();
        ListView list = findViewById(android.R.id.list);
        // Drops the old footer first, so repeated calls never stack several upsell footers.
        if (mFooterUpsell != null) {
            list.removeFooterView(mFooterUpsell);
            mFooterUpsell = null;
        }
        if (!mClientConfigProvider.canAccessFeature(ClientConfiguration.Feature.Themes)) {
            // The footer is added before setAdapter, which older platform versions require for
            // list footers.
            mFooterUpsell = getLayoutInflater().inflate(R.layout.themes_bottom_upsell, null);
            mFooterUpsell.setBackgroundColor(
                ClientConfigurationProvider.getInstance(this).getTitleBarColor());
            list.addFooterView(mFooterUpsell);
        }
        list.setAdapter(mAdapter);
        if (mThemes != null) {
            // Items are added after setAdapter, so the adapter is notified once the loop ends.
            for (Themes.Theme theme : mThemes.mThemes) {
                ThemeWrapper wrapper = new ThemeWrapper(theme);
                mAdapter.add(wrapper);
                hasContent = true;
            }
            mAdapter.notifyDataSetChanged();
        }
        return hasContent;
    }

    private void getThemesFromProvider() {
        mThemes = ThemesProvider.getInstance(this).getThemes();
    }

    public void subscriptionPurchaseClick(View aView) {
        // Looks the product up by id, not by name as setStrings does, and passes "Themes" to the
        // purchase flow.
        ProductDetails productDetails = mGoogleProducts.get(mSubscriptionProduct.getId());
        billingManager
            .initiateSubscriptionPurchaseFlow(this, productDetails, "Themes");
    }

    public void purchaseSuccess() {
        fillDataIntoView();
    }

    @Override
    public void dataUpdated(ResourceState.CoziDataType aType, Intent aIntent) {
        super.dataUpdated(aType, aIntent);
        LogUtils.d(this, LOG_TAG, "dataUpdated");
        // Only the first successful load is applied; later updates leave the already shown themes
        // as they are.
        if (mThemes == null) {
            getThemesFromProvider();
            fillDataIntoView();
        }
    }

    @Override
    public void performThemesClick() {
        // NO OP
    }

    @Override
    public NavigationFragment.NavigationArea getActiveArea() {
        return NavigationFragment.NavigationArea.THEMES;
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        return new ResourceState.CoziDataType[] {ResourceState.CoziDataType.THEMES};
    }

    @Override
    protected void updateErrorDialogDismissed() {
        // no op
    }

    /**
     * Binds one theme to a list row and decides whether it appears as selectable or as locked.
     */
    private class ThemeWrapper {

        private Themes.Theme mTheme = null;

        private ThemeWrapper(Themes.Theme theme) {
            mTheme = theme;
        }

        private void populate(View aConvertView, int aPosition) {
            String name = mTheme.mAssets.mApp.mStrings.mUserFriendlyName;
            TextView nameView = aConvertView.findViewById(R.id.name);
            nameView.setText(mTheme.mAssets.mApp.mStrings.mUserFriendlyName);
            nameView.setContentDescription(name);
            ActivityUtils.setBackgroundHighlight(mClientConfigProvider, aConvertView);

            final CheckBox checkbox = aConvertView.findViewById(R.id.checkbox);
            final Button upsellButton = aConvertView.findViewById(R.id.gold_upsell_botton);
            final View lockView = aConvertView.findViewById(R.id.lock);
            final View rowView = aConvertView.findViewById(R.id.theme_row);

            final boolean canAccessTheme = mClientConfigProvider.canAccessTheme(mTheme);
            String theme = ClientConfigurationProvider.getCurrentTheme(ThemePicker.this);
            // The current theme keeps its checked box even when the user can no longer access it,
            // so it never shows as locked.
            if (canAccessTheme || (theme != null && theme.equals(mTheme.mName))) {
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(theme != null && theme.equals(mTheme.mName));
                rowView.setContentDescription(
                    checkbox.isChecked() ? getString(R.string.theme_checked, name) :
                        getString(R.string.theme_not_checked, name));
                upsellButton.setVisibility(View.GONE);
                lockView.setVisibility(View.GONE);
            }
            else {
                rowView.setContentDescription(getString(R.string.theme_locked, name));
                checkbox.setVisibility(View.GONE);
                lockView.setVisibility(View.VISIBLE);

                // Locked rows get an upsell button at position 1 and at every fifth position
                // except the last row. With 10 rows, positions 1 and 4 show the button; position 9
                // gives 10 % 5 == 0 but is the last row, so it stays hidden.
                if (aPosition == 1) {
                    upsellButton.setVisibility(View.VISIBLE);
                    upsellButton.setBackgroundDrawable(
                        mClientConfigProvider.getTitlebarColoredButtonDrawable());
                }
                else {
                    if ((aPosition + 1) % 5 == 0 && (aPosition + 1) != mAdapter.getCount()) {
                        upsellButton.setVisibility(View.VISIBLE);
                        upsellButton.setBackgroundDrawable(
                            mClientConfigProvider.getTitlebarColoredButtonDrawable());
                    }
                    else {
                        upsellButton.setVisibility(View.GONE);
                    }
                }
            }

            ImageView imageView = aConvertView.findViewById(R.id.icon);
            imageView.setContentDescription(name);
            if (mTheme.mAssets.mApp.mImages.mThumbnailUrl != null) {
                // A tag equal to the URL means this image view already shows that thumbnail, so
                // the download is skipped.
                if (imageView.getTag() != null && mTheme.mAssets.mApp.mImages.mThumbnailUrl.equals(
                    imageView.getTag())) {
                    imageView.setVisibility(View.VISIBLE);
                }
                else {
                    // The stale tag is cleared before a new download, so a recycled row is not
                    // mistaken for one already showing this URL.
                    imageView.setTag(null);
                    imageView.setVisibility(View.VISIBLE);
                    mImageDownloader.download(mTheme.mAssets.mApp.mImages.mThumbnailUrl, imageView,
                                              null, false);
                }
            }
            else {
                imageView.setVisibility(View.GONE);
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    // canAccessTheme was captured when the row was bound, so a click acts on the
                    // access state at that moment.
                    if (canAccessTheme) {
                        checkbox.setChecked(true);
                        mClientConfigProvider.setTheme(mTheme);
                        // Notifies the adapter so every row rebinds and the previously checked
                        // theme loses its check.
                        mAdapter.notifyDataSetChanged();
                    }
                    else {
                        // Clicking a locked row's image or label starts the same purchase as the
                        // upsell button.
                        subscriptionPurchaseClick(upsellButton);
                    }
                }
            };
            imageView.setOnClickListener(listener);
            aConvertView.findViewById(R.id.label_row).setOnClickListener(listener);
        }
    }

    /**
     * Keeps the caller's map itself; setStrings and subscriptionPurchaseClick read it later.
     */
    public void recordProducts(HashMap<String, ProductDetails> skuDetails){
        mGoogleProducts = skuDetails;
    }
    @Override
    public void onPurchasesUpdated(List<? extends Purchase> purchases) {
        // Rebuilding after a purchase re-reads access, so newly unlocked themes become selectable.
        fillDataIntoView();
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetails) {
        // Failed responses are ignored. On success, the manager's cached map is used instead of
        // the list passed in.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            HashMap<String, ProductDetails> skuDetailsMap = BillingManager.Companion
                .getCachedSkuDetails();
            if (skuDetailsMap != null) {
                recordProducts(skuDetailsMap);
                setStrings();
            }
        }
    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void checkForErrors() {

    }

}
