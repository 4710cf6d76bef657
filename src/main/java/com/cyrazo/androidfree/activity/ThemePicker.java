/*
 * Shows the list of available themes, lets the user pick one they can access, and offers one-time
 * or subscription purchases for the locked ones. At creation it loads the themes and the
 * subscription products; onResume rebuilds the list adapter from that data. Each theme is wrapped
 * in a ThemeWrapper that looks up its product in mProductMap by entitlement id, and the adapter
 * asks the wrapper to fill its row. PurchaseManager reports back through the listener methods at
 * the end: prices land in mGoogleProducts and are shown on the next setStrings or adapter rebuild,
 * and a successful purchase rebuilds the list. If no themes are loaded yet, the list is shaded and
 * shows reloading until dataUpdated supplies them.
 */
package com.cyrazo.androidfree.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.fragment.NavigationFragment;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.SubscriptionProvider;
import com.cyrazo.androidfree.data.ThemesProvider;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.lib.ImageDownloader;
import com.cyrazo.androidfree.model.SubscriptionOffering;
import com.cyrazo.androidfree.model.SubscriptionProduct;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.newmodel.Themes;
import com.cyrazo.androidfree.purchase.PurchaseManager;
import com.cyrazo.androidfree.purchase.PurchaseUtils;
import com.cyrazo.androidfree.purchase.google.IabHelper;
import com.cyrazo.androidfree.purchase.google.SkuDetails;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.widget.CoziAlertDialog;
import com.cyrazo.androidfree.widget.ForcedBreakTextView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class ThemePicker extends CoziBaseActivity implements PurchaseManager.PurchaseManagerListener {
	
	private final static String LOG_TAG = "ThemePicker";

	/**
	 * Identifiers for supported dialogs 
	 */
	private static final int DIALOG_CONFIRM_3PG_PURCHASE		= 203;

    /**
     * Used for the prefix to image filenames stored in the cache for Theme Thumbnails
     */
    private static final String THEMES_PHOTO_THUMBNAILS_CACHE_PREFIX = "tcp";

	/**
	 * An adapter to manage the display of the Theme data
	 */
	private ArrayAdapter<ThemeWrapper> mAdapter = null;
	/**
	 * Downloads theme thumbnails into the cache under the themes prefix.
	 */
	private ImageDownloader mImageDownloader = null;
	private ClientConfigurationProvider mClientConfigProvider = null;

	/**
	 * The Object that represents all the themes
	 */
	private Themes mThemes = null;
	private View mFooterUpsell = null;
	/**
	 * Subscription product that includes the Themes feature and is a gold subscription; stays null
	 * when the user already has Themes or none matches.
	 */
	private SubscriptionProduct mSubscriptionProduct = null;
	private String mFeatureKey = null;
	private PurchaseManager mPurchaseManager = null;
	
	/**
	 * Store prices keyed by product name, filled by recordProducts; null until that callback
	 * arrives, so button labels fall back to their no-price strings.
	 */
	private HashMap<String, SkuDetails> mGoogleProducts = null;
	/**
	 * Products of the current offering keyed by entitlement id, used by ThemeWrapper to find a
	 * theme's one-time product.
	 */
	private HashMap<String, SubscriptionProduct> mProductMap = new HashMap<String, SubscriptionProduct> ();

	/**
	 * Called when the activity is first created. Used to wire up the view and hook
	 * up event listeners and other mechanisms for receiving events.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before setupData so the manager exists before any row or dialog can call it.
		mPurchaseManager = new PurchaseManager(this, this);

		// setupData must run before setupViews: it builds the adapter and products, while
		// fillDataIntoView later looks up the list view that setupViews inflates.
		setupData();
		setupViews(savedInstanceState);
	}


	@Override
	public void onResume(){
		super.onResume();
		// Recorded on every resume so the navigation remembers Themes as the last area visited.
		PreferencesUtils.putString(this, PreferencesUtils.CoziPreference.LAST_NAVIGATION_AREA, NavigationFragment.NavigationArea.THEMES.name()); 
		checkIsConnectedAndShowDialogIfNot();
		// Runs on each resume, so the adapter, footer and button labels are rebuilt with any
		// access or price changes since the last visit.
		fillDataIntoView();
	}

	/**
	 * Overrides the default Adapter to insert custom views into the list
	 */
	private void constructAdapter(){
		mAdapter = new ArrayAdapter<ThemeWrapper>(this, R.layout.theme_picker_item_row){

			@Override
			public View getView( int position, View convertView, ViewGroup parent ) {
				// Rows are recycled: a non-null convertView is reused, and populate resets every
				// visibility and label so nothing from the earlier theme remains.
				View row = convertView;
				if ( null == row ) {
					LayoutInflater inflater = getLayoutInflater();
					row = inflater.inflate( R.layout.theme_picker_item_row, parent, false );
				}
				ThemeWrapper tw = (ThemeWrapper) getItem( position );
				tw.populate( row, position );
				return row;
			}
		};
	}

	/**
	 * Sets up the data used in this class
	 */
	private void setupData(){
		// Load the theme info from the provider
		getThemesFromProvider();
		// Assigned before findProducts, which reads it.
		mClientConfigProvider = ClientConfigurationProvider.getInstance(this);
		
		mImageDownloader = new ImageDownloader(this, THEMES_PHOTO_THUMBNAILS_CACHE_PREFIX );

		// Assigned before findProducts, which matches products against this key.
		mFeatureKey = ClientConfiguration.Feature.Themes.getFeatureString();
        
		findProducts();

		// Set up the adapter for the list
		constructAdapter();
	}
	
	@Override
	public void setupCobrand() {
		super.setupCobrand();
		
		// Do cobranding specific to this activity
		if ( mFooterUpsell != null ) {
        	// Footer exists only when Themes is locked; recolour it to match the current title
        	// bar.
        	mFooterUpsell.setBackgroundColor(ClientConfigurationProvider.getInstance(this).getTitleBarColor());
        }
	}
	
	/**
	 * Setup the various view elements used in this class
	 */
	private void setupViews(Bundle savedInstanceState){
		setContentView(R.layout.theme_picker,R.layout.theme_picker_content);

		setupActionBar(R.drawable.navbar_theme, ActionBarManager.ActionBarType.NAVIGATION);
		setActionBarTitle(getString(R.string.header_choose_theme), false );

		setupWindowShade();
	}

	private void setStrings() {
		// Only the upsell footer holds these views; when Themes is already accessible there is no
		// footer and nothing is set.
		if(mFooterUpsell != null){
			ForcedBreakTextView strung = (ForcedBreakTextView) findViewById(R.id.upsell_subscription_description);
			strung.setText(getString(R.string.message_dual_upsell_subscription_description));
			strung.setAlternateString(getString(R.string.message_dual_upsell_subscription_description_no_breaks));
			Button button = (Button) findViewById(R.id.subscription_button);
			if (mSubscriptionProduct != null) {
				if (mGoogleProducts != null && mGoogleProducts.containsKey(mSubscriptionProduct.getName())) {
					// Shows the priced label only when the store has reported a price for this
					// product's name; otherwise the no-price label is used.
					button.setText(getString(R.string.label_dual_upsell_subscription_button, mGoogleProducts.get(mSubscriptionProduct.getName())));
				} else {
					button.setText(getString(R.string.label_dual_upsell_subscription_button_no_price));
				}
			} else {
				button.setText(getString(R.string.label_dual_upsell_subscription_button_no_price));				
			}
		}
	}

	private void findProducts() {
		// If they have access to themes, we don't care about it...
		boolean hasTheme = mClientConfigProvider.canAccessFeature(ClientConfiguration.Feature.Themes);
		// Users who already have Themes get no products loaded, so mProductMap stays empty and
		// every row shows the accessible layout or a Gold label.
		if ( !hasTheme ) {
			SubscriptionOffering offering = SubscriptionProvider.getInstance(this).getSubscriptionOffering();
			if (offering != null) {
				// First, see if there is a Gold subscription product.
				for (SubscriptionProduct product: offering.getProducts()) {
					// The loop does not stop on a match, so with several gold products carrying
					// the feature, the last one in the offering wins; every product still goes
					// into the map.
					if (product.hasFeature(mFeatureKey) && product.isGoldSubscription()) {
						mSubscriptionProduct = product;
					}
					mProductMap.put(product.getEntitlementId(), product);
				}
			}
			
			// Names of all products collected above, used as the SKU list for the store query.
			LinkedList<String> skus = new LinkedList<String>();
			for (SubscriptionProduct product: mProductMap.values()) {
				skus.add(product.getName());
			}
			if (mSubscriptionProduct != null) {
				skus.add(mSubscriptionProduct.getName());
			}

			// The store setup is only started when a gold subscription product was found.
			if (mSubscriptionProduct != null) {
				String apiKey = RestCaller.REST_CALLER.getAPIKey(this);
				if ("YOUR_API_KEY".equals(apiKey)) {
					PurchaseUtils.setupGoogleIab(this, this, skus);
				}
			}
		}
	}

	private void fillDataIntoView(){
		// Without themes there is nothing to list, so input stays blocked until dataUpdated loads
		// them.
		if(mThemes != null){
			recreateAdapter();
			setStrings();
			// Remove the alpha window shade over the list
			setWindowShade(false);
		}
		else{
			// Disable user input
			turnOffUserInput();
		}
	}

	private void turnOffUserInput(){
		// Display a alpha filter over the listview
		setWindowShade(true);
		// Start the reload animation..
		setReloading(true);
	}

	/**
	 * Adds all the available themes to the adapter
	 */
	private boolean recreateAdapter(){
		// Set true once at least one theme is added, so the result is false for an empty theme
		// list.
		boolean newData = false;
		// Reset the ListAdapter
		constructAdapter();
		ListView listView = (ListView)findViewById(android.R.id.list);
		// The old footer is removed first so rebuilding never stacks a second upsell footer.
		if ( mFooterUpsell != null ) {
			listView.removeFooterView( mFooterUpsell );
			mFooterUpsell = null;
		}
		
		if ( !mClientConfigProvider.canAccessFeature(ClientConfiguration.Feature.Themes) ) {
			mFooterUpsell = getLayoutInflater().inflate( R.layout.themes_bottom_upsell, null );
			// cobranding
			mFooterUpsell.setBackgroundColor(ClientConfigurationProvider.getInstance(this).getTitleBarColor());
			// The footer is added before setAdapter, which older ListView versions require.
			listView.addFooterView( mFooterUpsell );
		}

		// (re-)attach the adapter to the list
		listView.setAdapter( mAdapter );
		
		if ( mThemes != null ) {
			for(Themes.Theme theme : mThemes.mThemes){
				ThemeWrapper tw = new ThemeWrapper( theme );
				mAdapter.add( tw );
				newData = true;
			}
			// The adapter count here excludes the footer, which matters for the upsell spacing
			// rule in populate.
			mAdapter.notifyDataSetChanged();
		}
		
		return newData;
	}

	/**
	 * Loads the themes from the themes provider.
	 */
	private void getThemesFromProvider() {
		// May leave mThemes null when the provider has nothing yet; dataUpdated retries later.
		mThemes = ThemesProvider.getInstance(this).getThemes();
	}
		
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch(id){
		case DIALOG_CONFIRM_3PG_PURCHASE:
			CoziAlertDialog coziAlertDialog = new CoziAlertDialog(this, true);
			coziAlertDialog.setTitle(R.string.dialog_confirm_3pg_purchase_title);
			// Only shown from subscriptionPurchaseClick when mSubscriptionProduct is non-null, so
			// the price lookup here has a product.
			String text = getString(R.string.dialog_confirm_3pg_purchase_text_themes, mSubscriptionProduct.getDisplayPrice());
			coziAlertDialog.setMessage(text);
			coziAlertDialog.setCancelButtonText(R.string.button_not_now);
			coziAlertDialog.setOkButtonText(R.string.button_ok);
			coziAlertDialog.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
				@Override
				public void onButtonClick() {
					// Confirming starts the subscription purchase with no button view.
					mPurchaseManager.subscriptionPurchaseClick(null, mSubscriptionProduct);
				}
			});
			return coziAlertDialog;
		default:
			return super.onCreateDialog(id);
		}
	}
	
	/**
	 * Used by the footer button and by locked rows with no one-time product; products from the
	 * tmobile provider get a confirmation dialog first, all others go straight to the purchase
	 * manager.
	 */
	public void subscriptionPurchaseClick(View v) {
		if (mSubscriptionProduct != null && "tmobile".equals(mSubscriptionProduct.getProviderName())) {
			showDialog(DIALOG_CONFIRM_3PG_PURCHASE);
		} else {
			mPurchaseManager.subscriptionPurchaseClick((Button) v, mSubscriptionProduct);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        IabHelper helper = PurchaseUtils.getGoogleIabHelper();
        // When the helper exists and handles the result, the in-app billing flow consumed it;
        // unhandled results go to the base activity.
        if ((helper != null) && !PurchaseUtils.getGoogleIabHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
        }
	}

	@Override
	public void trackPurchaseClick(SubscriptionProduct product) {
		// Property names line up by index with the values array below.
		String[] props = {"Context", "Payment Provider", "Premium Product", "Trial Days"};
		String[] values = {AnalyticsUtils.makeCreationContext("Themes"), product.getProviderName(), product.getName(), String.valueOf(product.getTrialDays())};
		AnalyticsUtils.trackEvent(this, "Premium Subscribe Button", props, values);
		// Stores the time of this subscribe click as a people property under a Themes-specific
		// name.
		AnalyticsUtils.trackPeopleProperty(this, AnalyticsUtils.makeSubscribeButtonDateProperty("Themes"), new Date());
	}
	
	@Override
	public void trackUpsellView() {
	    AnalyticsUtils.trackEvent(this, "Themes Web Upsell");
	    AnalyticsUtils.trackPeopleProperty(this, "Themes Upsell View", new Date());
	    AnalyticsUtils.trackPeoplePropertyViewer(this, "Themes Upsell Viewer");
	}

	/**
	 * Pairs one theme with its optional one-time product and renders that theme's row.
	 */
	private class ThemeWrapper {
		private Themes.Theme mTheme = null;
		private SubscriptionProduct mProduct = null;
		
		private ThemeWrapper( Themes.Theme theme ) {
			mTheme = theme;
			// Null when the theme's entitlement id has no product in the current offering,
			// including when Themes was already accessible and no products were loaded.
			mProduct = mProductMap.get(theme.mEntitlementId);
		}

		private void populate(View row, final int position) {
			// Name
			TextView name = (TextView)row.findViewById(R.id.name);
			name.setText(mTheme.mAssets.mApp.mStrings.mUserFriendlyName);

			// highlight?
			ActivityUtils.setBackgroundHighlight(mClientConfigProvider, row);

			// Flip the CheckBox in the listview
			final CheckBox checkBox = (CheckBox)row.findViewById(R.id.checkbox);
			final Button button = (Button) row.findViewById(R.id.one_time_button);
			final Button upsellButton = (Button) row.findViewById(R.id.gold_upsell_botton);
			final View lock = row.findViewById(R.id.lock);
			final boolean canAccessTheme = mClientConfigProvider.canAccessTheme(mTheme);
			// Only show the checkbox if they can access the theme.
			String theme = ClientConfigurationProvider.getCurrentTheme(ThemePicker.this); 
			// The current theme is always shown as selectable even if access to it was lost, so
			// the user's active theme never appears locked.
			if (!canAccessTheme && (theme == null || !theme.equals(mTheme.mName))) {
				// They can't access the theme and this isn't the current one.
				checkBox.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
				lock.setVisibility(View.VISIBLE);
				// The one-time button is tinted with the theme's own title bar colour, parsed from
				// its colour string.
				final int color = Color.parseColor(mTheme.mAssets.mApp.mColors.mTitleBar);
				button.setBackgroundDrawable(ClientConfigurationProvider.getColoredButtonDrawable(color));
				if (mProduct != null) {
					if (mGoogleProducts != null && mGoogleProducts.containsKey(mProduct.getName())) {
						button.setText(getString(R.string.label_theme_upsell_one_time_button, mGoogleProducts.get(mProduct.getName())));
					} else {
						button.setText(getString(R.string.label_theme_upsell_one_time_button_no_price));
					}
				} else {
					// With no one-time product the button just reads Gold and clicking leads to
					// the subscription offer.
					button.setText(R.string.label_gold);
				}
				
				// Places the gold upsell button on locked rows at position 1 and at every fifth
				// row (positions 4, 9, 14, ...) except the last row; for example with 10 themes it
				// appears on rows 1 and 4 but not 9, since 9 + 1 equals the count.
				if (position == 1 || (((position + 1) % 5) == 0 && position + 1 != mAdapter.getCount())) {
					upsellButton.setVisibility(View.VISIBLE);
					upsellButton.setBackgroundDrawable(mClientConfigProvider.getTitlebarColoredButtonDrawable());
				} else {
					upsellButton.setVisibility(View.GONE);
				}
			} else {
				checkBox.setVisibility(View.VISIBLE);
				button.setVisibility(View.GONE);
				// Checks only the row whose name matches the stored current theme; a null current
				// theme leaves every box unchecked.
				if ( theme != null && theme.equals( mTheme.mName ) ) {
					checkBox.setChecked( true );
				} else {
					checkBox.setChecked( false );
				}
				upsellButton.setVisibility(View.GONE);
				lock.setVisibility(View.GONE);
			}

			// Thumbnail image; only download it if the view doesn't already show this URL
			ImageView image = (ImageView)row.findViewById(R.id.icon);
			if(mTheme.mAssets.mApp.mImages.mThumbnailUrl != null){
				// The tag is compared with the URL so a recycled row already showing this
				// thumbnail is not downloaded again.
				if( 	(image.getTag() != null) &&
						(mTheme.mAssets.mApp.mImages.mThumbnailUrl.equals(image.getTag()))){
					image.setVisibility(View.VISIBLE);
				}
				else{
					// Cleared before downloading so a tag left by the row's earlier theme cannot
					// match.
					image.setTag(null);
					image.setVisibility(View.VISIBLE);
					mImageDownloader.download(mTheme.mAssets.mApp.mImages.mThumbnailUrl, image, null, false);
				}
			}
			else{
				// Themes without a thumbnail URL hide the image rather than keep a recycled one.
				image.setVisibility(View.GONE);
			}
			
			View.OnClickListener listener = new View.OnClickListener() {					
				@Override
				public void onClick(View v) {					
					// Accessible themes are applied at once; notifyDataSetChanged then redraws
					// every row so only the new current theme stays checked.
					if ( canAccessTheme ) {
						checkBox.setChecked(true);
						mClientConfigProvider.setTheme(mTheme);
						mAdapter.notifyDataSetChanged();
						AnalyticsUtils.trackEvent(ThemePicker.this, "Theme Select Click", new String[]{"Theme"}, new String[]{mTheme.mName});
					} else if (mProduct != null) {
						// Locked themes with a one-time product buy that product for the theme's
						// feature; the gold upsell button is passed as the view even though the
						// row button was clicked.
						mPurchaseManager.oneTimePurchaseClick(upsellButton, mProduct, mTheme.mFeature);
					} else {
						// No one time purchase for this theme; offer the subscription instead.
						ThemePicker.this.subscriptionPurchaseClick(upsellButton);
					}
				}
			};
			// The thumbnail, the label row and the one-time button all share this handler, so any
			// of them selects or buys the theme.
			image.setOnClickListener(listener);
			View rowLabel = row.findViewById(R.id.label_row);
			rowLabel.setOnClickListener(listener);
			button.setOnClickListener(listener);
		}
	}

	@Override
	public void purchaseFlowStarted() {
		// Refreshes the footer button label, picking up any prices recorded since it was last set.
		setStrings();
	}
	

	@Override
	public void purchaseSuccess() {
		// Rebuilds the list so newly unlocked themes lose their lock and purchase buttons.
		fillDataIntoView();
	}

	@Override
	public void recordProducts(HashMap<String,SkuDetails> products) {
		// Replaces any earlier price map; rows pick up the new prices on their next populate.
		mGoogleProducts = products;

	}
	
	@Override
	public NavigationFragment.NavigationArea getActiveArea() {
		return NavigationFragment.NavigationArea.THEMES;
	}
	
	@Override
	protected void updateErrorDialogDismissed() {
		
	}
	@Override
	protected int[] getButtonsToCobrand() {
		return null;
	}
	@Override
	public void checkForErrors() {
		
	}
	@Override
	public ResourceState.CoziDataType[] getDataTypes() {		 
		// Only theme data updates trigger dataUpdated for this screen.
		return new ResourceState.CoziDataType[]{ResourceState.CoziDataType.THEMES};
	}
	@Override
	public void dataUpdated() {
		LogUtils.d(this, LOG_TAG, "dataUpdated");
		// Loads only while no themes are held; once loaded, later theme updates do not refresh the
		// list until onResume rebuilds it from the same data.
		if(mThemes==null){
			getThemesFromProvider();
			fillDataIntoView();
		}
	}
}
