/*
 * Shows an upsell screen that offers a one-time purchase, a subscription, or both, for the feature
 * named in the launching intent. onCreate reads the required extras and finishes at once if any is
 * missing. It then picks a random image and colour variant for that feature, records view
 * analytics, and looks up matching products. For one API key it also starts Google in-app billing
 * for those products' SKUs, and only then lays out the views. A PurchaseManager handles the
 * buttons and reports back through the listener methods here: recordProducts supplies store prices
 * that relabel the buttons, and purchaseSuccess closes with RESULT_OK.
 */
package com.cyrazo.androidfree.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.SubscriptionProvider;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.model.SubscriptionOffering;
import com.cyrazo.androidfree.model.SubscriptionProduct;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.purchase.PurchaseManager;
import com.cyrazo.androidfree.purchase.PurchaseUtils;
import com.cyrazo.androidfree.purchase.google.IabHelper;
import com.cyrazo.androidfree.purchase.google.SkuDetails;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.AlertUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.util.ViewUtils;
import com.cyrazo.androidfree.widget.CoziAlertDialog;
import com.cyrazo.androidfree.widget.ForcedBreakTextView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

/**
 * Serves as its own PurchaseManager listener; the manager is built with this activity as both
 * context and listener, so its callbacks arrive in the overrides at the end of the class.
 */
public class DualUpsell extends ActionBarActivity implements PurchaseManager.PurchaseManagerListener {

	private static final String LOG_TAG = "DualUpsell";

	// These constants are the bundle keys for the values passed in the invoking intent
	public static final String TITLE_STRING_KEY = "title_string_key";
	public static final String DESCRIPTION_STRING_KEY = "description_string_key";
	public static final String ALTERNATE_DESCRIPTION_STRING_KEY = "alternate_description_string_key";
	public static final String SUBSCRIPTION_DESCRIPTION_STRING_KEY = "subscription_description_string_key";
	public static final String SUBSCRIPTION_ALTERNATE_DESCRIPTION_STRING_KEY = "subscription_alternate_description_string_key";
	public static final String FEATURE_KEY = "feature_key";

	/**
	 * Required extra; its value is passed through AnalyticsUtils.makeCreationContext before being
	 * sent as the "Context" analytics property.
	 */
	public static final String CREATION_CONTEXT = "creation_context";

	/**
	 * Read only in purchaseSuccess, and even when true it has an effect only for the recipe-box
	 * feature.
	 */
	public static final String START_NEXT_ACTIVITY = "start_next_activity";

	public static final String ANALYTICS_EVENT = "analytics_event";
	public static final String ANALYTICS_EVENT_CLOSE = "analytics_event_close";
	public static final String ANALYTICS_EVENT_WEB_UPSELL = "analytics_event_web_upsell";
	/**
	 * Optional extra, the one string getDataFromExtras does not require; it feeds the
	 * subscribe-button date property in trackPurchaseClick.
	 */
	public static final String ANALYTICS_PEOPLE_CONTEXT = "analytics_people_context";

	/**
	 * Only emptiness is checked: any non-empty string under this key starts the subscription flow
	 * as soon as onCreate finishes setting up.
	 */
	public static final String LAUNCH_SUBSCRIPTION = "launch_subscription";

	static final int RC_REQUEST = 10002;

	/**
	 * Filled by findProducts: a product with the feature that is a gold subscription lands here,
	 * any other matching product lands in mOneTimeProduct. If several match, the last one in
	 * offering order wins.
	 */
	private SubscriptionProduct mSubscriptionProduct = null;
	private SubscriptionProduct mOneTimeProduct = null;

	private String mTitle = null;
	private String mDescription = null;
	private String mAlternateDescription = null;
	private String mSubscriptionDescription = null;
	private String mSubscriptionAlternateDescription = null;
	private String mFeatureKey = null;

	private String mCreationContext = null;
	private String mAnalyticsEvent = null;
	private String mAnalyticsEventClose = null;
	private String mAnalyticsEventWebUpsell = null;
	private String mAnalyticsPeopleContext = null;

	private boolean mStartNextActivity = false;

	private ActionBarManager mActionBarManager = null;

	/**
	 * Stays null until recordProducts delivers store details keyed by SKU; while null, setStrings
	 * falls back to the no-price button labels.
	 */
	private HashMap<String, SkuDetails> mGoogleProducts = null;

	private PurchaseManager mPurchaseManager = null;

	/**
	 * One visual variant of the screen. It holds the drawable, a string resource whose text is
	 * sent as the "Upsell Image" analytics value, two colour resources for the title and
	 * description text, and whether to scale the image to the screen width. It also holds whether
	 * to keep the image's bottom edge in view when it is cropped; that flag also decides whether
	 * the text gets a background.
	 */
	private static class UpsellCustomizationVariables {
		public int mDrawableChoice;
		public int mDrawableAnalyticsProperty;
		public int mTitleTextColor;
		public int mDescriptionTextColor;
		public boolean mFitWidth;
		public boolean mDrawableAnchorBottom;

		public UpsellCustomizationVariables(int drawableChoice,
				int drawableAnalyticsProperty, int titleTextColor,
				int descriptionTextColor, boolean fitWidth,
				boolean drawableAnchorBottom) {
			mDrawableChoice = drawableChoice;
			mDrawableAnalyticsProperty = drawableAnalyticsProperty;
			mTitleTextColor = titleTextColor;
			mDescriptionTextColor = descriptionTextColor;
			mFitWidth = fitWidth;
			mDrawableAnchorBottom = drawableAnchorBottom;
		}
	}

	/**
	 * Maps a feature string to its variants. Recipe box has two variants, so each is shown about
	 * half the time; month view has one, so it is always used.
	 */
	private static final HashMap<String, UpsellCustomizationVariables[]> sUpsellCustomization =
			new HashMap<String, DualUpsell.UpsellCustomizationVariables[]>();

	static {
		UpsellCustomizationVariables[] recipeBoxChoices = {
			new UpsellCustomizationVariables(
					R.drawable.dual_upsell,
					R.string.label_upsell_skewers,
					android.R.color.white,
					android.R.color.black,
					false,
					true),
			new UpsellCustomizationVariables(
					R.drawable.dual_upsell_alternate_2_w_border,
					R.string.label_upsell_screenshot,
					android.R.color.black,
					android.R.color.black,
					true,
					false
					)
		};
		UpsellCustomizationVariables[] monthViewChoices = {
			new UpsellCustomizationVariables(
					R.drawable.dual_upsell_month_view,
					R.string.label_upsell_month_view,
					android.R.color.black,
					android.R.color.black,
					true,
					false
					)
		};

		sUpsellCustomization.put(ClientConfiguration.Feature.MobileRecipeBox.getFeatureString(),
				recipeBoxChoices);
		sUpsellCustomization.put(ClientConfiguration.Feature.MobileMonthView.getFeatureString(),
				monthViewChoices);
	}

	/**
	 * Chosen once in onCreate and reused by setupViews and every analytics call, so one visit
	 * reports a single consistent image.
	 */
	private UpsellCustomizationVariables mRandomChoice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.lockScreenRotationInPortrait(this);

		//Extract all the data from the invoking intent
		if(!getDataFromExtras()){
			finish();
		}
		else{
			mActionBarManager = new ActionBarManager(this);

			// nextInt(length) yields an index from 0 to length-1, so every variant of the feature
			// can be chosen.
			mRandomChoice = sUpsellCustomization.get(mFeatureKey)
					[new Random().nextInt(
							sUpsellCustomization.get(mFeatureKey).length)];

			// Property names and values are parallel arrays; position 0 pairs "Context" with the
			// creation context, and position 1 pairs "Upsell Image" with the variant's label.
			AnalyticsUtils.trackEvent(this, mAnalyticsEvent,
					new String[] {"Context", "Upsell Image"},
					new String[] {AnalyticsUtils.makeCreationContext(mCreationContext), getString(mRandomChoice.mDrawableAnalyticsProperty)});

			AnalyticsUtils.trackPeopleProperty(this, "Meals Upsell View", new Date());
			AnalyticsUtils.trackPeoplePropertyViewer(this, "Meals Upsell Viewer");


			// Built with this activity as the listener, so purchase results and product details
			// come back through the overridden callbacks below.
			mPurchaseManager = new PurchaseManager(this, this);

			// Must run before setupViews, because setStrings (called from setupViews) reads the
			// found products to choose button visibility and labels.
			findProducts();

			setupViews();

			// If the activity was launched with LAUNCH_SUBSCRIPTION set,
			// kick off the subscription flow right away
			if (!StringUtils.isNullOrEmpty(getIntent().getExtras().getString(LAUNCH_SUBSCRIPTION))) {
				System.out.println("HELLO THERE");
				// No button was tapped here, so a null view is handed on to the manager.
				subscriptionPurchaseClick(null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Mirrors the condition findProducts checks before it sets up billing.
		if (mOneTimeProduct != null ||
				mSubscriptionProduct != null) {
			PurchaseUtils.disposeGoogleIab();
		}

		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	protected void setupViews(){
		setContentView(R.layout.dual_upsell_content);
		mActionBarManager.setupActionBar(0, ActionBarManager.ActionBarType.DONE);

		ImageView imageView = (ImageView)findViewById(R.id.upsell_image);
		Drawable upsellDrawable = getResources().getDrawable(mRandomChoice.mDrawableChoice);
		imageView.setImageDrawable(upsellDrawable);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);


		// Get the current actionbar size
		TypedArray styledAttributes = getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.actionBarSize });
		// The theme's action bar height in pixels, or 0 when the attribute gives no dimension.
		int actionBarSize = (int) styledAttributes.getDimension(0, 0);

		if (actionBarSize == 0) {
			Drawable doneDrawable = getResources().getDrawable(R.drawable.button_done_title_bar_drawable);
			actionBarSize = doneDrawable.getIntrinsicHeight();

		}

		// The TypedArray is recycled once the dimension has been read.
		styledAttributes.recycle();

		// We need to calculate our max height.  What we know:
		//  1) Height of buttons (button)
		//  2) dimens related button (margin, button padding, text_size)
		//  3) action bar size
		//  4) any necessary bottom adjustment
		double bottomPortion =  getResources().getDimension(
											R.dimen.dual_upsell_margin_top_bottom) +
								getResources().getDimension(
											R.dimen.dual_upsell_button_padding) +
								getResources().getDimension(
											R.dimen.text_size_for_dual_upsell_subscription_button) +
								actionBarSize +
								getResources().getDimension(
										R.dimen.dual_upsell_bottom_adjustment);
		// Example: a 1920-pixel-tall screen with a bottomPortion of 400 gives a maxHeight of 1520
		// for the image.
		double maxHeight = metrics.heightPixels - bottomPortion;

		double intrinsicHeight = upsellDrawable.getIntrinsicHeight();

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		// Height for the translate branch; the scale branch below recomputes it from the scaled
		// height.
		lp.height = (int) Math.min(maxHeight, intrinsicHeight);


		Matrix matrix = new Matrix();

		// Decide between a "scale" and a "translate":
		//  - scale to the screen width when the image is fit-to-width or narrower than the screen,
		//    which also adjusts the height
		//  - otherwise center the image horizontally with a translate
		if ( (mRandomChoice.mFitWidth ) ||
			upsellDrawable.getIntrinsicWidth() < metrics.widthPixels ) {

			// Example: a 1080-pixel screen and a 720-pixel drawable give a scale of 1.5, so a
			// 1200-pixel-tall image becomes 1800. lp.height becomes min(1520, 1800) = 1520. With
			// bottom anchoring, translateY = 1520 - 1800 = -280, which shifts the image up so its
			// bottom edge stays in view. Fit-width images wider than the screen get a scale below
			// 1.
			float scaleFactor = (float) metrics.widthPixels / (float) upsellDrawable.getIntrinsicWidth();
			matrix.setScale(scaleFactor, scaleFactor);

			double scaledIntrinsicHeight = intrinsicHeight * scaleFactor;
			float translateY = 0;
			if (mRandomChoice.mDrawableAnchorBottom) {

				// Shift up so the bottom of the scaled image stays visible
				if (scaledIntrinsicHeight > maxHeight) {
					translateY = (float) (maxHeight - scaledIntrinsicHeight);
				}
			}

			lp.height = (int) Math.min(maxHeight, scaledIntrinsicHeight);
			matrix.postTranslate(0, translateY);

			lp.width = metrics.widthPixels;
		} else {
			// Reached only when the variant is not fit-width and the image is at least as wide as
			// the screen. Example: a 1280-pixel image on a 1080-pixel screen gives (1080 - 1280) /
			// 2 = -100, which crops equally from both sides.
			double translateX = metrics.widthPixels - upsellDrawable.getIntrinsicWidth();
			translateX /= 2.0d;
			translateX = Math.min(0, translateX);
			float translateY = 0;

			if (mRandomChoice.mDrawableAnchorBottom) {
				if (intrinsicHeight > maxHeight) {
					// Same bottom anchoring as above but with the unscaled height; lp.height stays
					// min(maxHeight, intrinsicHeight).
					translateY = (float) (maxHeight - intrinsicHeight);
				}
			}

			matrix.setTranslate((float) translateX, (float) translateY);
		}
		imageView.setLayoutParams(lp);
		imageView.setImageMatrix(matrix);

		// Bottom-anchored variants keep the image under the text without a background; the others
		// get one behind the text container.
		if (!mRandomChoice.mDrawableAnchorBottom) {
			// Show a text background.
			View rl = findViewById(R.id.dual_upsell_text_container);
			rl.setBackgroundResource(R.drawable.dual_upsell_text_background);
		}

		TextView tv = (TextView)findViewById(R.id.upsell_title);
		// The variant stores colour resource ids, which are resolved to colour values here.
		tv.setTextColor(getResources().getColor(mRandomChoice.mTitleTextColor));

		tv = (TextView)findViewById(R.id.upsell_description);
		tv.setTextColor(getResources().getColor(mRandomChoice.mDescriptionTextColor));

		//Set the actual string values
		setStrings();

		// The bottom area and the one-time button take their colours from the client
		// configuration's title bar colour.
		View bottomArea = findViewById(R.id.bottom_area);
		bottomArea.setBackgroundColor(
				ClientConfigurationProvider.getInstance(this).getTitleBarColor());

		View oneTimeButton = findViewById(R.id.one_time_button);
		oneTimeButton.setBackgroundDrawable(ClientConfigurationProvider.getInstance(this).getTitlebarColoredButtonDrawable());
	}

	/**
	 * Scans the current subscription offering for products carrying mFeatureKey. If the offering
	 * is null, both product fields stay null, and setStrings shows only the subscription button
	 * with its no-price label.
	 */
	private void findProducts() {
		SubscriptionOffering subscriptionOffering =
			SubscriptionProvider.getInstance(this).getSubscriptionOffering();
		if (subscriptionOffering != null) {
			for (SubscriptionProduct product : subscriptionOffering.getProducts()) {
				if (product.hasFeature(mFeatureKey)) {
					if (product.isGoldSubscription()) {
						mSubscriptionProduct = product;
					} else {
						mOneTimeProduct = product;
					}
				}
			}
		}

		if (mOneTimeProduct != null ||
				mSubscriptionProduct != null) {
			String apiKey = RestCaller.REST_CALLER.getAPIKey(this);

			// With any other API key no Google billing is set up here, so no SKU list is requested
			// from this method.
			if ("droidmob_uni".equals(apiKey)) {
				// We need to set up the IAB stuff so we have all the stuff we need for this ready
				// to go when the user wants to purchase.

				LinkedList<String> skus = new LinkedList<String>();
				// Product names serve as SKUs; setStrings uses the same names to look up prices in
				// mGoogleProducts.
				if (mSubscriptionProduct != null) {
					skus.add(mSubscriptionProduct.getName());
				}

				if (mOneTimeProduct != null) {
					skus.add(mOneTimeProduct.getName());
				}

				PurchaseUtils.setupGoogleIab(this, this, skus);
			}
		}
	}

	/**
	 * Copies every extra into its field before validating, then returns true only when all ten
	 * required strings are non-empty.
	 */
	private boolean getDataFromExtras(){
		boolean success = false;

		Bundle extras = getIntent().getExtras();
		if(extras == null){
			LogUtils.d(LOG_TAG, "Missing extras for dual upsell, finishing.");
		}
		else{
			mTitle = extras.getString(TITLE_STRING_KEY);
			mDescription = extras.getString(DESCRIPTION_STRING_KEY);
			mAlternateDescription = extras.getString(ALTERNATE_DESCRIPTION_STRING_KEY);
			mSubscriptionDescription = extras.getString(SUBSCRIPTION_DESCRIPTION_STRING_KEY);
			mSubscriptionAlternateDescription = extras.getString(SUBSCRIPTION_ALTERNATE_DESCRIPTION_STRING_KEY);

			mFeatureKey = extras.getString(FEATURE_KEY);

		    // Defaults to false when the key is absent.
		    mStartNextActivity = extras.getBoolean(START_NEXT_ACTIVITY, false);

			mCreationContext = extras.getString(CREATION_CONTEXT);

			mAnalyticsEvent = extras.getString(ANALYTICS_EVENT);
			mAnalyticsEventClose = extras.getString(ANALYTICS_EVENT_CLOSE);
			mAnalyticsEventWebUpsell = extras.getString(ANALYTICS_EVENT_WEB_UPSELL);
			mAnalyticsPeopleContext = extras.getString(ANALYTICS_PEOPLE_CONTEXT);

			// The analytics people context is optional; everything else is required
			if (!StringUtils.isNullOrEmpty(mTitle) &&
					!StringUtils.isNullOrEmpty(mDescription) &&
					!StringUtils.isNullOrEmpty(mAlternateDescription) &&
					!StringUtils.isNullOrEmpty(mSubscriptionDescription) &&
					!StringUtils.isNullOrEmpty(mSubscriptionAlternateDescription) &&
					!StringUtils.isNullOrEmpty(mFeatureKey) &&
					!StringUtils.isNullOrEmpty(mCreationContext) &&
					!StringUtils.isNullOrEmpty(mAnalyticsEvent) &&
					!StringUtils.isNullOrEmpty(mAnalyticsEventClose) &&
					!StringUtils.isNullOrEmpty(mAnalyticsEventWebUpsell)) {
				success = true;
			}
			else{
				LogUtils.d(LOG_TAG, "Missing string for dual upsell, finishing.");
			}
		}

		return success;
	}

	/**
	 * Rebuilds every text on the screen from the fields. It runs from setupViews,
	 * purchaseFlowStarted and recordProducts, so it must tolerate being called again and a null
	 * mGoogleProducts.
	 */
	private void setStrings(){
		TextView tv = (TextView)findViewById(R.id.upsell_title);
		tv.setText(mTitle);


		ForcedBreakTextView fbtv = (ForcedBreakTextView)findViewById(R.id.upsell_description);
		fbtv.setText(mDescription);
		fbtv.setAlternateString(mAlternateDescription);

		fbtv = (ForcedBreakTextView)findViewById(R.id.upsell_subscription_description);
		fbtv.setText(mSubscriptionDescription);
		fbtv.setAlternateString(mSubscriptionAlternateDescription);

		String subscriptionProductPrice = null;
		String oneTimeProductPrice = null;

		// A price is used only when the store map exists and contains this product's name;
		// otherwise it stays null and the no-price label is chosen.
		if (mSubscriptionProduct != null &&
				mGoogleProducts != null &&
				mGoogleProducts.containsKey(mSubscriptionProduct.getName())) {
			subscriptionProductPrice = mGoogleProducts.get(mSubscriptionProduct.getName()).getPrice();
		}

		if (mOneTimeProduct != null &&
				mGoogleProducts != null &&
				mGoogleProducts.containsKey(mOneTimeProduct.getName())) {
			oneTimeProductPrice = mGoogleProducts.get(mOneTimeProduct.getName()).getPrice();
		}

		Button button;

		// The one-time button is made visible only when such a product exists. Its label depends
		// on whether a subscription is also offered (the wording with or without "or") and on
		// whether a price is known.
		if (mOneTimeProduct != null) {
			button = (Button)findViewById(R.id.one_time_button);
			button.setVisibility(View.VISIBLE);

			if (mSubscriptionProduct != null) {
				// If we have both products
				if (oneTimeProductPrice != null) {
					button.setText(getString(R.string.label_dual_upsell_one_time_button, oneTimeProductPrice));
				} else {
					button.setText(getString(R.string.label_dual_upsell_one_time_button_no_price));
				}
			} else {
				// If we only have a one time product
				if (oneTimeProductPrice != null) {
					button.setText(getString(R.string.label_dual_upsell_one_time_button_no_or, oneTimeProductPrice));
				} else {
					button.setText(getString(R.string.label_dual_upsell_one_time_button_no_or_no_price));
				}
			}
		}


		// The subscription button always gets a label; with no subscription product it shows the
		// no-price subscription text.
		button = (Button) findViewById(R.id.subscription_button);
		if (mSubscriptionProduct != null) {
			if (subscriptionProductPrice != null) {
				button.setText(getString(R.string.label_dual_upsell_subscription_button, subscriptionProductPrice));
			} else {
				button.setText(getString(R.string.label_dual_upsell_subscription_button_no_price));
			}
		} else {
			//If we only have a one time product
			button.setText(getString(R.string.label_dual_upsell_subscription_button_no_price));
		}
	 }


	/**
	 * The clicked view is cast to Button and handed to the manager with the product and feature
	 * key.
	 */
	public void oneTimePurchaseClick(View v) {
		mPurchaseManager.oneTimePurchaseClick((Button) v, mOneTimeProduct, mFeatureKey);
	}

	public void subscriptionPurchaseClick(View v) {
		mPurchaseManager.subscriptionPurchaseClick((Button) v, mSubscriptionProduct);
	}


	/**
	 * Builds the dialogs for ids 112 and 121; any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;

		CoziAlertDialog alert = null;
		switch(id) {
		case 112:
			// The dialog names the product the manager reports as purchased; OK sets RESULT_OK and
			// closes the screen.
			alert = AlertUtils.getSubscriptionPendingDialog(this, mPurchaseManager.getPurchasedProductName());
			alert.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
				@Override
				public void onButtonClick() {
					setResult(Activity.RESULT_OK);
					finish();
				}
			});
			dialog = alert;
			break;
		case 121:
			// An error dialog with only an OK button.
			alert = new CoziAlertDialog(this, false);
			alert.setTitle(R.string.error_iab_sub_purchase_title);
			String text = this.getString(R.string.error_iab_sub_purchase_message);

			alert.setMessage(text);
			alert.setOkButtonText(R.string.button_ok);
			dialog = alert;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public void onBackPressed() {
		// Back does the same as the action bar's done button: log the close event with the shown
		// variant, then finish.
		finishAndLog();
	}

	private void finishAndLog() {
		AnalyticsUtils.trackEvent(this, mAnalyticsEventClose,
				new String[] {"Upsell Image"},
				new String[] {getString(mRandomChoice.mDrawableAnalyticsProperty)});
		finish();
	}

	@SuppressWarnings("unused")
	public void buttonActionBarDone(View v) {
		finishAndLog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The superclass sees the result only when a helper exists and reports it did not handle
		// it; otherwise only a log line is written.
		IabHelper iabHelper = PurchaseUtils.getGoogleIabHelper();

		// pass on the activity result to the helper for handling
		if (iabHelper != null && !PurchaseUtils.getGoogleIabHelper().handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void trackPurchaseClick(SubscriptionProduct product) {
		// Trial days are sent as a string because every property value in the array is a String.
		AnalyticsUtils.trackEvent(this, "Premium Subscribe Button", new String[] {"Context", "Payment Provider", "Premium Product", "Trial Days", "Upsell Image" },
				new String[] {AnalyticsUtils.makeCreationContext(mCreationContext), product.getProviderName(), product.getName(), String.valueOf(product.getTrialDays()), this.getString(mRandomChoice.mDrawableAnalyticsProperty) });

		// The property name is derived from the optional people context, which may be null here.
		AnalyticsUtils.trackPeopleProperty(this, AnalyticsUtils.makeSubscribeButtonDateProperty(mAnalyticsPeopleContext), new Date());
	}

	@Override
	public void trackUpsellView() {
		AnalyticsUtils.trackEvent(this, mAnalyticsEventWebUpsell,
				new String[] {"Upsell Image"},
				new String[] {getString(mRandomChoice.mDrawableAnalyticsProperty)});
	}

	@Override
	public void purchaseFlowStarted() {
		// Refreshes the button labels once the manager starts a purchase flow.
		setStrings();
	}

	@Override
	public void recordProducts(HashMap<String, SkuDetails> googleProducts) {
		// Stores the store details keyed by SKU, then relabels the buttons so they now include
		// prices.
		mGoogleProducts = googleProducts;
		setStrings();
	}

	@Override
	public void purchaseSuccess() {
		// The result is set before finish(); finish() only schedules the close, so the code after
		// it still runs.
		setResult(Activity.RESULT_OK);
		finish();

		// mFeatureKey is non-null here, since onCreate finishes early when it is empty.
		boolean launchTabActivity = mStartNextActivity &&
				mFeatureKey.equals(ClientConfiguration.Feature.MobileRecipeBox.getFeatureString());


		if (launchTabActivity) {
			Intent intent = new Intent(this, RecipeBoxList.class);

			// REORDER_TO_FRONT brings an existing RecipeBoxList forward instead of stacking a new
			// copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}
}
