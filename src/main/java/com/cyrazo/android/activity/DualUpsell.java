/*
 * Shows an upsell screen for a premium feature whose key comes in the launching intent, loads the
 * subscription product, and lets the user buy it through the injected billing manager. A static
 * map ties each feature string to the images, texts and analytics labels for its screen. The
 * intent builders put the key in, getDataFromExtras checks it against the map, and the activity
 * stores the matching entry in mRandomChoice. onCreate shows only a progress bar and asks the view
 * model for products: on success setupViews picks one of four layouts and setStrings fills in
 * titles, prices and legal text, and on failure the screen closes. Purchase results arrive through
 * the billing listener, which closes the screen and may open the feature's own activity.
 */
package com.cyrazo.android.activity;

import com.cyrazo.data.model.Credentials;
import com.cyrazo.data.repository.cache.ResourceState;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cyrazo.android.R;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.IAccountFacade;
import com.cyrazo.android.data.SubscriptionProvider;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.android.purchase.BillingManager;
import com.cyrazo.android.purchase.shared.BillingViewModel;
import com.cyrazo.android.purchase.upsell.regular.UpsellActivity;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.Segment;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.android.widget.ForcedBreakTextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

/**
 * Registers itself as a billing updates listener in onCreate and removes itself in onDestroy, so
 * purchase results for this screen arrive in onPurchasesUpdated while it exists.
 */
public class DualUpsell extends Hilt_DualUpsell implements BillingManager.BillingUpdatesListener, ActionBarCancelActivity {

	/**
	 * Intent extra key for the caller's context string; getDataFromExtras closes the screen when
	 * this value is missing or empty.
	 */
	public static final String CREATION_CONTEXT = "creation_context";
	/**
	 * Intent extra key for the feature string; the value must be a key of sUpsellCustomization or
	 * the screen closes at once.
	 */
	public static final String FEATURE_KEY      = "feature_key";

	private static final String LOG_TAG = "DualUpsell";

	static final int RC_REQUEST = 10002;

	/**
	 * Maps a feature string to its screen customization; it is filled once in the static block and
	 * only read afterward, so every key is present before any instance runs.
	 */
	private static final HashMap<String, UpsellCustomizationVariables> sUpsellCustomization = new HashMap<String, UpsellCustomizationVariables>();
	static {
		// Arguments follow the constructor order: screenshot, image label, title and description
		// colors, fit-width and anchor-bottom flags, title, description and no-break description
		// strings, feature, feature activity, and five analytics labels.
		sUpsellCustomization.put(ClientConfiguration.Feature.MobileMonthView.getFeatureString(), new UpsellCustomizationVariables(R.drawable.dual_upsell_monthview_screenshot, R.string.label_upsell_month_view, android.R.color.black, android.R.color.black, true, false,
			R.string.header_month_view_upsell, R.string.message_month_view_upsell_description, R.string.message_month_view_upsell_description_no_breaks,
			ClientConfiguration.Feature.MobileMonthView, null,
			"Premium Monthview Upsell View", "Premium Monthview Web Upsell", "Month View Upsell View", "Month View Upsell Viewer", "Month View Upsell Views"));

		sUpsellCustomization.put(ClientConfiguration.Feature.AdFree.getFeatureString(), new UpsellCustomizationVariables(R.drawable.dual_upsell_adfree_screenshot, R.string.dual_upsell_ad_free_image_label, android.R.color.black, android.R.color.black, true, false,
			R.string.dual_upsell_ad_free_title, R.string.dual_upsell_ad_free_description, R.string.dual_upsell_ad_free_description_no_breaks,
			ClientConfiguration.Feature.AdFree, null,
			"Premium Ad-Free Upsell View", "Premium Ad-Free Web Upsell", "Ad-free Upsell View", "Ad-free upsell Viewer", "Ad-free upsell Views"));

		// Birthdays is the only entry here with a feature activity, so it is the only feature for
		// which a successful purchase also opens another screen.
		sUpsellCustomization.put(ClientConfiguration.Feature.Birthdays.getFeatureString(), new UpsellCustomizationVariables(R.drawable.dual_upsell_birthdays_screenshot, R.string.dual_upsell_birthday_tracker_image_label, android.R.color.black, android.R.color.black, true, false,
			R.string.dual_upsell_birthday_tracker_title, R.string.dual_upsell_birthday_tracker_description, R.string.dual_upsell_birthday_tracker_description_no_breaks,
			ClientConfiguration.Feature.Birthdays, TodayActivity.class,
			"Premium Birthdays Upsell View", "Premium Birthdays Web Upsell", "Birthdays Upsell View", "Birthdays Upsell viewer", "Birthdays Upsell Views"));

		sUpsellCustomization.put(ClientConfiguration.Feature.CalendarChangeNotifications.getFeatureString(), new UpsellCustomizationVariables(R.drawable.dual_upsell_notifications_screenshot, R.string.dual_upsell_change_notifications_image_label, android.R.color.black, android.R.color.black, true, false,
			R.string.dual_upsell_change_notifications_title, R.string.dual_upsell_change_notifications_description, R.string.dual_upsell_change_notifications_description_no_breaks,
			ClientConfiguration.Feature.CalendarChangeNotifications, null,
			"Premium Cal Change Notify Upsell", "Premium Cal Change Notify Web Upsell", "Calendar Change Upsell View", "Calendar Change Upsell Viewer", "Calendar Change Upsell Views"));

		sUpsellCustomization.put(ClientConfiguration.Feature.MultipleReminders.getFeatureString(), new UpsellCustomizationVariables(R.drawable.dual_upsell_reminders_screenshot, R.string.dual_upsell_multiple_reminders_image_label, android.R.color.black, android.R.color.black, true, false,
			R.string.dual_upsell_multiple_reminders_title, R.string.dual_upsell_multiple_reminders_description, R.string.dual_upsell_multiple_reminders_description_no_breaks,
			ClientConfiguration.Feature.MultipleReminders, null,
			"Premium Reminders Upsell view", "Premium Reminders Web Upsell", "Reminders Upsell View", "Reminders Premium Viewer", "Reminders Premium Views"));

		sUpsellCustomization.put(ClientConfiguration.Feature.ShoppingMode.getFeatureString(), new UpsellCustomizationVariables(R.drawable.dual_upsell_shopping_screenshot, R.string.dual_upsell_shopping_mode_image_label, android.R.color.black, android.R.color.black, true, false,
			R.string.dual_upsell_shopping_mode_title, R.string.dual_upsell_shopping_mode_description, R.string.dual_upsell_shopping_mode_description_no_breaks,
			ClientConfiguration.Feature.ShoppingMode, null,
			"Premium Shopping Mode Upsell View", "Premium Shopping Mode Web Upsell", "Shopping Mode Upsell View", "Shopping Mode Upsell Viewer", "Shopping Mode Upsell Views"));

		// The generic entry passes the app's own gray text color where the other entries pass the
		// platform black.
		sUpsellCustomization.put(ClientConfiguration.Feature.Generic.getFeatureString(), new UpsellCustomizationVariables(R.drawable.dual_upsell_placeholder, R.string.dual_upsell_generic_image_label, R.color.cozi_dark_gray_text_v2, R.color.cozi_dark_gray_text_v2, true, false,
			R.string.dual_upsell_generic_title, R.string.dual_upsell_generic_description, R.string.dual_upsell_generic_description_no_breaks,
			ClientConfiguration.Feature.Generic, null,
			"Premium Generic Upsell View", "Premium Generic Web Upsell", "Generic Upsell View", "Generic upsell Viewer", "Generic upsell Views"));

		sUpsellCustomization.put(ClientConfiguration.Feature.CalendarSearch.getFeatureString(), new UpsellCustomizationVariables(R.drawable.dual_upsell_cal_search_screenshot, R.string.dual_upsell_calendar_search_image_label, android.R.color.black, android.R.color.black, true, false,
			R.string.header_calendar_search_upsell, R.string.message_calendar_search_upsell_description, R.string.message_calendar_search_upsell_description_no_breaks,
			ClientConfiguration.Feature.CalendarSearch, null,
			"Cal Search Upsell View", "Cal Search Web Upsell", "Calendar Search Upsell View", "Calendar Search Upsell Viewer", "Calendar Search Upsell Views"));

		// features without a customization of their own reuse an existing entry
		sUpsellCustomization.put(ClientConfiguration.Feature.SmartAdd.getFeatureString(), sUpsellCustomization.get(ClientConfiguration.Feature.Generic.getFeatureString()));
		// Aliased keys share the same object as the entry they copy, so changing a field through
		// one key changes it for every key that points to it.
		sUpsellCustomization.put(ClientConfiguration.Feature.ThreeDayView.getFeatureString(), sUpsellCustomization.get(ClientConfiguration.Feature.Generic.getFeatureString()));
		sUpsellCustomization.put(ClientConfiguration.Feature.FilterByAttendee.getFeatureString(), sUpsellCustomization.get(ClientConfiguration.Feature.Generic.getFeatureString()));
		// This alias points at the change-notifications entry rather than the generic one, so the
		// key is absent from the generic-layout list in setupViews and gets the feature layout
		// with its screenshot.
		sUpsellCustomization.put(ClientConfiguration.Feature.CalendarEventCreationNotification.getFeatureString(), sUpsellCustomization.get(ClientConfiguration.Feature.CalendarChangeNotifications.getFeatureString()));
		sUpsellCustomization.put(ClientConfiguration.Feature.CalendarWidget.getFeatureString(), sUpsellCustomization.get(ClientConfiguration.Feature.Generic.getFeatureString()));
		sUpsellCustomization.put(ClientConfiguration.Feature.Suppress30DayTeaser.getFeatureString(), sUpsellCustomization.get(ClientConfiguration.Feature.Generic.getFeatureString()));
	}

	/**
	 * Holds the resource ids, flags and analytics labels for one upsell variant; its fields are
	 * public and set once by the constructor.
	 */
	private static class UpsellCustomizationVariables {
		public int mDrawableChoice;
		public int mDrawableAnalyticsProperty;
		public int mTitleTextColor;
		public int mDescriptionTextColor;
		public boolean mFitWidth;
		public boolean mDrawableAnchorBottom;
		public int mTitleText;
		public int mDescriptionText;
		public int mAlternateDescriptionText;
		public Class<?> mFeatureActivity;
		public String mAnalyticsEvent;
		public String mAnalyticsEventWebUpsell;
		public String mAnalyticsPeopleViewDateProperty;
		public String mAnalyticsPeopleViewerProperty;
		public String mAnalyticsPeopleViewsProperty;

		/**
		 * Stores each argument in its field as given; a wrong resource id only fails when
		 * setupViews or setStrings resolves it.
		 */
		public UpsellCustomizationVariables(int drawableChoice, int drawableAnalyticsProperty, int titleTextColor, int descriptionTextColor, boolean fitWidth, boolean anchorBottom, int titleText, int descriptionText, int alternateDescriptionText, ClientConfiguration.Feature feature, Class<?> featureActivity, String analyticsEvent, String analyticsEventWebUpsell, String analyticsPeopleViewDateProperty, String analyticsPeopleViewerProperty, String analyticsPeopleViewsProperty) {
			mDrawableChoice               = drawableChoice;
			mDrawableAnalyticsProperty    = drawableAnalyticsProperty;
			mTitleTextColor               = titleTextColor;
			mDescriptionTextColor         = descriptionTextColor;
			mFitWidth                     = fitWidth;
			mDrawableAnchorBottom         = anchorBottom;
			mTitleText                    = titleText;
			mDescriptionText              = descriptionText;
			mAlternateDescriptionText     = alternateDescriptionText;
			mFeatureActivity              = featureActivity;
			mAnalyticsEvent               = analyticsEvent;
			mAnalyticsEventWebUpsell      = analyticsEventWebUpsell;
			mAnalyticsPeopleViewDateProperty = analyticsPeopleViewDateProperty;
			mAnalyticsPeopleViewerProperty   = analyticsPeopleViewerProperty;
			mAnalyticsPeopleViewsProperty    = analyticsPeopleViewsProperty;
		}
	}
	/**
	 * Customization entry for mFeatureKey, looked up in onCreate and again in onResume;
	 * getDataFromExtras has already confirmed the key exists, so the lookup does not return null.
	 */
	private UpsellCustomizationVariables mRandomChoice;

	@Inject
	BillingManager billingManager;

	/**
	 * Created in onCreate; holds the loaded subscription product that setupViews and setStrings
	 * read for prices.
	 */
	private BillingViewModel         mViewModel = null;
	private String                   mFeatureKey = null;
	private String                   mCreationContext = null;
	private ActionBarManager         mActionBarManager = null;
	/**
	 * Cached by loadProgressBar and cleared by hideProgressBar, so it is non-null only while the
	 * loading layout is shown.
	 */
	ProgressBar                      progressBar;

	/**
	 * Starts whichever screen createUpsellIntent chooses, which may be the other upsell activity.
	 */
	public static void launchUpsell(Context context, ClientConfiguration.Feature feature, String creationContext) {
		context.startActivity(createUpsellIntent(context, feature, creationContext));
	}

	/**
	 * Checks the client configuration's billing offer code first. When the view model reports that
	 * offer as available, the intent targets the offer upsell screen instead and carries no
	 * feature or context extras.
	 */
	public static Intent createUpsellIntent(Context context, ClientConfiguration.Feature feature, String creationContext) {
		var clientConfig = ClientConfigurationProvider.getInstance(context);
		var billingOfferCode = clientConfig.getBillingOfferCode();
		var billingOffer = BillingViewModel.Companion.isOfferAvailable(billingOfferCode);

		if (billingOffer) {
			return new Intent(context, UpsellActivity.class);
		}

		var i = new Intent(context, DualUpsell.class);
		i.putExtra(FEATURE_KEY, feature.getFeatureString());
		i.putExtra(CREATION_CONTEXT, creationContext);
		// An activity can start another in its own task, but starting one from any other context,
		// such as an application context, needs the new-task flag.
		if (!(context instanceof Activity)) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return i;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeats the onCreate lookup each time the screen resumes; the key does not change, so
		// the result is the same entry.
		mRandomChoice = sUpsellCustomization.get(mFeatureKey);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishes and returns before subscribing to billing or building views when the extras
		// fail the check.
		if (!getDataFromExtras()) {
			finish();
			return;
		}

		// Scoped to this activity, so the same view model and its loaded products survive a
		// configuration change.
		mViewModel = new ViewModelProvider(this).get(BillingViewModel.class);

		// Only the progress bar is shown here; the upsell views are set up
		// once the products have been loaded.

		mActionBarManager         = new ActionBarManager(this);
		mRandomChoice             = sUpsellCustomization.get(mFeatureKey);
		// Must come before findProducts so that purchase updates started from this screen are
		// delivered here; onDestroy removes it.
		billingManager.subscribeListener(this);

		// Loading layout only; setupViews replaces it once products are known.
		this.setContentView(R.layout.progress_bar);
		mActionBarManager.setStatusBarColor();

		loadProgressBar();
		// Runs asynchronously; the views that show prices are built only in its success callback.
		findProducts();
	}

	@Override
	protected void onDestroy() {
		billingManager.unSubscribeListener(this);
		super.onDestroy();
	}

	private void loadProgressBar() {
		if (progressBar == null) {
			progressBar = this.findViewById(R.id.progressBar);
		}
	}

	private void hideProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
			progressBar = null;
		}
	}

	/**
	 * Runs after products load. It decides whether an introductory price exists, picks one of four
	 * layouts from that and the feature key, and sets images and colors. It then calls setStrings,
	 * which needs views from the layout just set.
	 */
	protected void setupViews() {
		ClientConfigurationProvider clientConfigurationProvider = ClientConfigurationProvider.getInstance(this);
		int titleBarColor = clientConfigurationProvider.getTitleBarColor();

		boolean hasIntroPrice = false;
		ProductDetails skuDetails = mViewModel.getSubscriptionSkuDetails();
		if (skuDetails != null) {
			String googleSkuIntroductoryPrice = BillingManager.Companion.getGoogleSkuIntroductoryPrice(skuDetails);
			// An empty or whitespace-only intro price counts as none, so the regular layout is
			// used.
			if (!StringUtils.isNullOrEmptyOrWhitespace(googleSkuIntroductoryPrice)) {
				hasIntroPrice = true;
			}
		}

		//features without their own customization share the generic layout; the others get a feature image
		if (mFeatureKey.equals(ClientConfiguration.Feature.Generic.getFeatureString()) || mFeatureKey.equals(ClientConfiguration.Feature.SmartAdd.getFeatureString()) ||
			mFeatureKey.equals(ClientConfiguration.Feature.ThreeDayView.getFeatureString()) ||
			mFeatureKey.equals(ClientConfiguration.Feature.FilterByAttendee.getFeatureString()) ||
			mFeatureKey.equals(ClientConfiguration.Feature.CalendarWidget.getFeatureString()) ||
			mFeatureKey.equals(ClientConfiguration.Feature.Suppress30DayTeaser.getFeatureString())
		) {
			// The discount layouts add a starburst image behind the discount_image view.
			if (hasIntroPrice) {
				this.setContentView(R.layout.dual_upsell_update_generic_discount);
				setImageBackground(R.drawable.starburstorange, R.id.discount_image);
			} else {
				this.setContentView(R.layout.dual_upsell_update_generic);
			}

			setImageBackground(R.drawable.upsell_generic_header_image, R.id.generic_upsell_header_image);
		} else {
			if (hasIntroPrice) {
				this.setContentView(R.layout.dual_upsell_update_discount);
				setImageBackground(R.drawable.starburstorange, R.id.discount_image);
			} else {
				this.setContentView(R.layout.dual_upsell_update);
			}

			// Only the feature layouts have this background and image; the generic branch sets its
			// header image instead.
			View background = findViewById(R.id.upsell_background);
			background.setBackgroundColor(titleBarColor);
			setImageBackground(mRandomChoice.mDrawableChoice, R.id.upsell_image);
		}

		String productSkuPrice = null;
		if(hasIntroPrice) {
			TextView subscriptionButtonPrices = findViewById(R.id.subscription_button_prices);
			String googleSkuIntroductoryPrice = BillingManager.Companion.getGoogleSkuIntroductoryPrice(skuDetails);
			productSkuPrice = BillingManager.Companion.getGoogleSkuFormattedPrice(skuDetails);
			SpannableString formattedPrice = new SpannableString(getString(R.string.label_dual_upsell_subscription_button_prices, productSkuPrice, googleSkuIntroductoryPrice));
			// Strikes through the first half of the formatted text by length, so a 21-character
			// string gets characters 0 to 9 struck; the string resource's wording decides which
			// part that covers.
			int half = formattedPrice.length() / 2;
			formattedPrice.setSpan(new StrikethroughSpan(), 0, half, 0);
			subscriptionButtonPrices.setText(formattedPrice);
		}

		View title_background = findViewById(R.id.title_background);
		// Null-checked because not every layout contains a title background.
		if (title_background != null) {
			title_background.setBackgroundColor(titleBarColor);
		}

		//color the scrollview
		View svForBackgroundWhite = findViewById(R.id.generic_upsell_scrollview);
		// This view and the two buttons below have no null check, so all four layouts must include
		// these ids or setupViews throws.
		svForBackgroundWhite.setBackgroundColor(titleBarColor);

		int color = getResources().getColor(R.color.upsell_green);
		findViewById(R.id.one_time_button).setBackgroundColor(color);
		findViewById(R.id.second_time_button).setBackgroundColor(color);

		mActionBarManager.setupActionBar(ActionBarManager.ActionBarType.CANCEL);
		// The cancel action bar is configured and then hidden, so the screen shows no bar; back
		// and the cancel handler both close it.
		mActionBarManager.hideActionBar();

		setStrings();
	}

	/**
	 * Loads the drawable for the given resource id and sets it as the background of the view with
	 * controlId, which must be an image view in the current layout.
	 */
	private void setImageBackground(int id, int controlId) {
		Drawable drawable = this.getResources().getDrawable(id);
		ImageView imageView = findViewById(controlId);
		imageView.setBackground(drawable);
	}

	/**
	 * On success hides the spinner and builds the full screen; on failure closes the activity.
	 * Both callbacks return null because their functional type requires a return value.
	 */
	private void findProducts() {
		mViewModel.loadProductsAsync(SubscriptionProvider.getInstance(this),
				products -> {
					hideProgressBar();
					setupViews();
					return null;
				},
				() -> {
					finish();
					return null;
				}
		);
	}

	/**
	 * Returns false, which makes onCreate finish, when there are no extras, when either string is
	 * null or empty, or when the feature key has no customization. Only a valid launch sends the
	 * viewed analytics event.
	 */
	private boolean getDataFromExtras() {
		Bundle b = getIntent().getExtras();
		if (b == null) {
			LogUtils.d(LOG_TAG, "Missing extras for dual upsell, finishing.");
			return false;
		}

		mFeatureKey       = b.getString(FEATURE_KEY);
		mCreationContext  = b.getString(CREATION_CONTEXT);

		if (StringUtils.isNullOrEmpty(mFeatureKey) || StringUtils.isNullOrEmpty(mCreationContext) ||
			!sUpsellCustomization.containsKey(mFeatureKey)) {
			LogUtils.d(LOG_TAG, "Missing string for dual upsell, finishing.");
			return false;
		}

		Segment.Companion.getInstance(getApplicationContext()).trackEvent("upsellActioned", new String[]{"action", "upsell"}, new String[]{"viewed", mFeatureKey});
		return true;
	}

	/**
	 * Fills the title, descriptions, subscription button and legal text from mRandomChoice and the
	 * product price. With no product details or an empty price map, productSkuPrice stays null and
	 * the no-price secondary description and legalese are used.
	 */
	private void setStrings() {
		String title = getResources().getString(mRandomChoice.mTitleText);
		TextView label = findViewById(R.id.upsell_title);
		label.setText(title);

		ForcedBreakTextView description = findViewById(R.id.upsell_description);
		description.setText(mRandomChoice.mDescriptionText);
		// The no-breaks string is passed to the custom text view as an alternate form of the same
		// description.
		description.setAlternateString(getString(mRandomChoice.mAlternateDescriptionText));

		String productSkuPrice = null;
		String monthlySubsPrice = null;
		ProductDetails skuDetails = mViewModel.getSubscriptionSkuDetails();
		if (skuDetails != null) {
			HashMap<String, String> productPriceObject = BillingManager.Companion.getGoogleSkuPriceObject(skuDetails);
			if (!productPriceObject.isEmpty()) {
				productSkuPrice = productPriceObject.get("formattedPrice");
				monthlySubsPrice = getMonthlySubsPrice(productPriceObject);
			}
		}

		TextView updateAccountText = findViewById(R.id.btn_upgrade_account);
		// Only some layouts have this view, hence the null check; the second button is always
		// looked up without one.
		if (updateAccountText != null) {
			updateAccountText.setText(Html.fromHtml(getString(R.string.label_dual_upsell_subscription_button, productSkuPrice)));
		}

		Button subButton = findViewById(R.id.second_time_button);
		subButton.setText(Html.fromHtml(getString(R.string.label_dual_upsell_subscription_button, productSkuPrice)));

		TextView legalese = findViewById(R.id.upsell_legalese);
		// Link movement is what lets the clickable privacy span below receive taps.
		legalese.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableStringBuilder builder = new SpannableStringBuilder();

		ForcedBreakTextView secondaryDescription = findViewById(R.id.upsell_subscription_description);
		if (productSkuPrice != null) {
			secondaryDescription.setText(Html.fromHtml(getString(R.string.message_dual_upsell_subscription_monthly_description_price, monthlySubsPrice)));
			secondaryDescription.setAlternateString(Html.fromHtml(getString(R.string.message_dual_upsell_subscription_monthly_description_price, monthlySubsPrice)));
			// The trailing space separates the legal text from the privacy link appended after it.
			builder.append(getString(R.string.message_upsell_legalese, productSkuPrice, monthlySubsPrice) + " ");
		} else {
			secondaryDescription.setText(R.string.dual_upsell_generic_description_secondary);
			secondaryDescription.setAlternateString(getString(R.string.dual_upsell_generic_description_secondary_no_breaks));
			builder.append(getString(R.string.message_upsell_legalese_noprice) + " ");
		}

		ClickableSpan privacyClickSpan = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				CoziWebView.showWebView(DualUpsell.this, "https://www.homeplanner.example/privacy-policy", getString(R.string.header_privacy));
			}

			// Keeps the span's default drawing but turns off the underline that clickable spans
			// draw.
			@Override
			public void updateDrawState(@NonNull TextPaint textPaint) {
				super.updateDrawState(textPaint);
				textPaint.setUnderlineText(false);
			}
		};
		SpannableString ss = new SpannableString(getString(R.string.link_privacy_policy));
		// The click span covers the whole link text, so tapping any part of it opens the privacy
		// page in the in-app web view.
		ss.setSpan(privacyClickSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(ss);

		legalese.setText(builder);
	}

	/**
	 * Records the click event, then hands the purchase to the view model with the feature key; the
	 * result comes back later through onPurchasesUpdated.
	 */
	public void subscriptionPurchaseClick(View view) {
		trackPurchaseClick();
		mViewModel.subscriptionPurchaseWithoutOffer(this, mFeatureKey);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 121 builds the subscription purchase error dialog; any other id falls through
		// to the default handling.
		switch (id) {
			// subscription purchase error dialog
			case 121: {
				CoziAlertDialog dialog = new CoziAlertDialog(this, false);
				dialog.setTitle(R.string.error_iab_sub_purchase_title);
				dialog.setMessage(getString(R.string.error_iab_sub_purchase_message));
				dialog.setOkButtonText(R.string.button_ok);
				return dialog;
			}
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Back closes the screen through finishAndLog, the same path as the action bar cancel button.
	 */
	@Override
	public void onBackPressed() {
		finishAndLog();
	}

	private void finishAndLog() {
		finish();
	}

	@Override
	public void buttonActionBarCancel(View view) {
		finishAndLog();
	}

	/**
	 * Sends the same event as the one in getDataFromExtras, with the action value clickedCTA
	 * instead of viewed.
	 */
	public void trackPurchaseClick() {
		Segment.Companion.getInstance(getApplicationContext()).trackEvent("upsellActioned", new String[]{"action", "upsell"}, new String[]{"clickedCTA",
			mFeatureKey});
	}

	@Override
	public void onPurchasesUpdated(@Nullable List<? extends Purchase> purchases) {
		// Treats a non-empty purchase list or a pending gold purchase as success; a null or empty
		// list with nothing pending leaves the screen open.
		if ((purchases != null && !purchases.isEmpty()) || SubscriptionProvider.getInstance(this).isGoldPurchasePending()) {
			setResult(RESULT_OK);
			finish();

			// open the feature screen the upsell was shown for, if it has one
			if (mRandomChoice.mFeatureActivity != null) {
				// Starts the feature's activity after finish; reorder-to-front brings an existing
				// instance of it forward instead of stacking another on top.
				Intent intent = new Intent(this, mRandomChoice.mFeatureActivity);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<ProductDetails> skuDetailsList) {

	}

	@Override
	public void checkForErrors() {
		// no op
	}

	@Override
	public ResourceState.CoziDataType[] getDataTypes() {
		// no data broadcasts: purchase results come through the billing listener
		return null;
	}

	@Override
	protected void updateErrorDialogDismissed() {
		// no op
	}

	@Override
	public void onBillingClientSetupFinished() {

	}

	/**
	 * Returns a twelfth of the product price as a string. priceAmountMicros is parsed as a long,
	 * divided by one million, then divided by 12, rounded half-up to at most two decimals, and
	 * prefixed with priceSymbol. For "29990000" and "$": 29.99 / 12 = 2.49916…, which formats as
	 * "$2.5" because the pattern drops trailing zeros. A missing key throws NullPointerException,
	 * and a non-numeric micros value throws NumberFormatException.
	 */
	public static String getMonthlySubsPrice(HashMap<String, String> productPriceObject) {
		// Get monthly subscription amount of GOLD Package
		double monthlyPackagePriceAmountMicros = Double.parseDouble(String.valueOf(Long.parseLong(Objects.requireNonNull(productPriceObject.get("priceAmountMicros"))) / 1000000.0));
		double monthlyPackageAmount = monthlyPackagePriceAmountMicros / 12;

		// Create an instance of DecimalFormat with the desired format and set RoundingMode to HALF_UP
		DecimalFormat df = new DecimalFormat("#.##"); // Two decimal places
		df.setRoundingMode(RoundingMode.HALF_UP);

		return Objects.requireNonNull(productPriceObject.get("priceSymbol")) + df.format(monthlyPackageAmount);
	}
}
