/*
 * Shows an upsell web page whose buttons map to gold subscription products and sends the chosen
 * product to a purchase path picked by its provider name. onCreate builds the product list before
 * super.onCreate runs, and sets up Google in-app billing for one API key only; onDestroy disposes
 * of it. A product click logs analytics, stores the product name and starts the purchase. A Google
 * purchase result comes back through onActivityResult to the billing helper, which calls
 * mPurchaseFinishedListener. A "tmobile" purchase instead shows a pending dialog whose OK closes
 * the activity.
 */
package com.cyrazo.androidfree.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.apsalar.sdk.Apsalar;
import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.CobrandProvider;
import com.cyrazo.androidfree.data.SubscriptionProvider;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.model.SubscriptionOffering;
import com.cyrazo.androidfree.model.SubscriptionProduct;
import com.cyrazo.androidfree.purchase.PurchaseUtils;
import com.cyrazo.androidfree.purchase.google.IabHelper;
import com.cyrazo.androidfree.purchase.google.IabResult;
import com.cyrazo.androidfree.purchase.google.Purchase;
import com.cyrazo.androidfree.util.AdvertisingUtils;
import com.cyrazo.androidfree.util.AlertUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.widget.CoziAlertDialog;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class UpsellWebView extends CoziWebView {
	/**
	 * Gold products in offering order; the product at position i backs button i, for i below 3.
	 */
	private List<SubscriptionProduct> mProducts = null;

	private static final int DIALOG_SUBSCRIPTION_PENDING = 201;
	private static final int DIALOG_IAB_NOT_SUPPORTED = 202;

	/**
	 * Set on each product click before the purchase starts, so the pending dialog can name the
	 * product.
	 */
	private String mPurchasedProductName = null;
	public static final String EXTRA_ANALYTICS_CONTEXT = "extraAnalyticsContext";
	private static final String TAG = "COZI";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SubscriptionOffering subOffering = SubscriptionProvider.getInstance(
				this).getSubscriptionOffering();
		mProducts = new LinkedList<SubscriptionProduct>();

		// Only gold subscriptions are kept, so an offering with none leaves the list empty.
		for (SubscriptionProduct product : subOffering.getProducts()) {
			if (showProduct(product)) {
				mProducts.add(product);
			}
		}
		// Google in-app billing is only set up for this API key
		String rest = RestCaller.REST_CALLER.getAPIKey(this);
		if ("droidmob_uni".equals(rest)) {	
			// For other keys nothing is set up here; initiateGoogleIabPurchase then shows the
			// not-supported dialog when the helper is null.
			PurchaseUtils.setupGoogleIab(this, null, null);
		}
		super.onCreate(savedInstanceState);
	}	
	
    @Override
	protected void onDestroy() {
    	PurchaseUtils.disposeGoogleIab();
		super.onDestroy();
	}

    @Override
	public int getToolbarLayoutId() {
		return R.layout.upsell_toolbar;
	}

	private boolean showProduct(SubscriptionProduct productToTest) {
		return productToTest.isGoldSubscription();
	}

	@Override
	public String getButtonCaption(int index, Resources resources,
			CobrandProvider cobrandProvider, Household household) {
		// With 2 products, index 0 and 1 get product captions and index 2 gets "not now". The cap
		// of 3 keeps the fourth button as "not now" even when there are more products.
		if (index < mProducts.size() && index < 3) {
			return cobrandProvider.getUpsellButtonCaption(this, mProducts.get(index).getName());
		}
		return getString(R.string.button_not_now);
	}

	@Override
	public boolean isButtonVisible(int index) {
		// Allows one slot past the products for "not now": with 2 products, buttons 0 to 2 show
		// and button 3 is hidden. With 3 or more products, all four show.
		return index <= mProducts.size();
	}

	@Override
	public View.OnClickListener getButtonOnClickListener(final int index) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same test as getButtonCaption, so each click matches the label on its button.
				if (index < mProducts.size() && index < 3) {
					SubscriptionProduct subProduct = mProducts.get(index);
					String providerName = subProduct.getProviderName();
					String productName = subProduct.getName();
					Intent intent = getIntent();
					String sourcePage = intent.getStringExtra(EXTRA_ANALYTICS_CONTEXT);
					String[] properties = new String[] { "Context", "Payment Provider", "Premium Product", "Trial Days" };
					String[] values = new String[] { AnalyticsUtils.makeCreationContext(sourcePage), providerName, productName, String.valueOf(subProduct.getTrialDays()) };
					AnalyticsUtils.trackEvent(UpsellWebView.this, "Premium Subscribe Button", properties, values);
					// Stores the time of this press as a people property whose name comes from the
					// source page.
					AnalyticsUtils.trackPeopleProperty(UpsellWebView.this, AnalyticsUtils.makeSubscribeButtonDateProperty(sourcePage), new Date());
					mPurchasedProductName = productName;
					initiatePurchase(UpsellWebView.this, providerName, productName);
				}
				else {
					AnalyticsUtils.trackEvent(UpsellWebView.this, "Premium Subscribe Not Now Button");
					// Any button past the products declines the offer and closes with
					// RESULT_CANCELED.
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		};
	}

	@Override
	protected int[] getButtonsToCobrand() {
		// Array order matches the button index used by the caption, visibility and click methods.
		return new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4};
	}

	@Override
	protected Dialog onCreateDialog (int id) {
		Dialog dialogCreated;
		switch (id){
		case DIALOG_SUBSCRIPTION_PENDING:
			CoziAlertDialog dlg = AlertUtils.getSubscriptionPendingDialog(this, mPurchasedProductName);
			dialogCreated = dlg;
			// Confirming the pending dialog reports success to the caller, since the request has
			// already been sent.
			dlg.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
				@Override
				public void onButtonClick() {
					UpsellWebView.this.setResult(RESULT_OK);
					UpsellWebView.this.finish();
				}
			});
			break;
		case DIALOG_IAB_NOT_SUPPORTED:
			// This dialog has no handler, so dismissing it leaves the upsell page open.
			CoziAlertDialog alertFailure = new CoziAlertDialog(this, false);
			alertFailure.setTitle(R.string.error_iab_sub_purchase_title);
			String error = this.getString(R.string.error_iab_sub_purchase_message);
			alertFailure.setMessage(error);
			alertFailure.setOkButtonText(R.string.button_ok);
			dialogCreated = alertFailure;
			break;
		default:
			dialogCreated = super.onCreateDialog(id); 
		}
		return dialogCreated;
	}

	private void initiatePurchase(Activity creatingActivity,
			String providerName, String productName) {
		// Provider names other than the three handled here do nothing, so the page stays open.
		if ("tmobile".equals(providerName)) {
			SubscriptionProvider.getInstance(creatingActivity).purchaseSubscription(productName);
			creatingActivity.showDialog(DIALOG_SUBSCRIPTION_PENDING);
		}
		else if ("amazon_iap".equals(providerName)) {
			// Amazon purchases are not handled here
		} else if ("google".equals(providerName)) {
			initiateGoogleIabPurchase(creatingActivity, productName);
		}
	}
	
	private void initiateGoogleIabPurchase(Activity creatingActivity, String productName) {
		IabHelper googleIabHelper = PurchaseUtils.getGoogleIabHelper();
		// Falls back to the error dialog when billing was never set up or the device cannot buy
		// subscriptions.
		if (googleIabHelper != null && googleIabHelper.subscriptionsSupported()) {
			// A fresh UUID is passed as the purchase flow's extra data string on each attempt.
			String uuid = Model.UUID_GENERATOR.getUUID().toString();
			PurchaseUtils.getGoogleIabHelper().launchSubscriptionPurchaseFlow(creatingActivity, 
					  productName, RC_REQUEST, mPurchaseFinishedListener, uuid);	
		} else {
			showDialog(DIALOG_IAB_NOT_SUPPORTED);
		}
		
	}
	
	/**
	 * The purchase flow is launched with this code, and onActivityResult hands it to the helper to
	 * match.
	 */
	static final int RC_REQUEST = 10001; // request code for the purchase flow
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {
	    	Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	    	// A failed or cancelled purchase is only logged, so the user can press another button.
	    	if (!result.isFailure()) {
	    		SubscriptionProvider subProvider = SubscriptionProvider.getInstance(UpsellWebView.this);
	    		subProvider.recordGoogleSubscription(purchase);
	    		// Marks gold as pending after the purchase is recorded.
	    		subProvider.setIsGoldPurchasePending(true);
	    		
	    		AdvertisingUtils.trackPostInstallAction(UpsellWebView.this, "Purchase");
	    		Apsalar.event("[ACQ]Purchase", "uniqueID2", AnalyticsUtils.getUniqueID(UpsellWebView.this));
	    		
	    		setResult(RESULT_OK);
	    		finish();
	    	}
	    }
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (PurchaseUtils.getGoogleIabHelper() == null || !PurchaseUtils.getGoogleIabHelper().handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}
}
