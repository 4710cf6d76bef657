/*
 * Connects AdMarvel ad requests to the Greystripe SDK for banner and interstitial ads. loadAd
 * copies the pubid and test attributes from the parsed XML into the AdMarvelAd. The request
 * methods then use the shared GSSDK instance, initializing it with that publisher id if none
 * exists yet, and check whether an ad is ready. Banner requests return a BannerView whose result
 * reaches the stored adapter listener through an inner listener. Interstitial requests report
 * readiness at once, and displayInterstitial later shows the ad on an Activity. The listener and
 * ad are kept in fields, so each request replaces the ones from the previous request.
 */
package com.admarvel.android.admarvelgreystripeadapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAdapter;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.AdMarvelXMLElement;
import com.admarvel.android.ads.AdMarvelXMLReader;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AdMarvelGreystripeAdapter extends AdMarvelAdapter {
	
	private AdMarvelAdapterListener adMarvelAdapterListener;
	private AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener;
	private AdMarvelAd adMarvelAd;
	private InternalGreystripeListener internalGreystripeListener = new InternalGreystripeListener();

	@Override
	public String getAdapterVersion() {
		// This resolves to the Version class in this same package, so it reports 1.9.7 rather than
		// the admob adapter's value.
		return Version.ADAPTER_VERSION;
	}

	@Override
	protected String getAdnetworkSDKVersionInfo() {
		return "version: N/A; date: N/A";
	}

	@Override
	protected AdMarvelAd loadAd(AdMarvelAd adMarvelAd, AdMarvelXMLReader xmlReader) {
		AdMarvelXMLElement adXMLElement = xmlReader.getParsedXMLData();
		// A null or empty pubid marks the ad as an error with code 306, but the method still reads
		// the test flag and returns the same object.
		String pubid = (String) adXMLElement.getAttributes().get("pubid");
		if (pubid != null && pubid.length() > 0) {
			adMarvelAd.setPubId(pubid);
		} else {
			adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
			adMarvelAd.setErrorCode(306);
			adMarvelAd.setErrorReason("Missing SDK publisher id");
		}
		String test = (String) adXMLElement.getAttributes().get("test");
		// Only the text true, in any letter case (for example TRUE), turns on test mode; a missing
		// or different value sets it to false.
		if (null != test && test.equalsIgnoreCase("true")) {
			adMarvelAd.setTest(true);
		} else {
			adMarvelAd.setTest(false);
		}

		return adMarvelAd;
	}

	@Override
	protected View requestNewAd(AdMarvelAdapterListener adMarvelAdapterListener,
			Context context, AdMarvelAd adMarvelAd,
			Map<String, String> targettingParams, int backgroundColor,
			int textFontColor) {
		this.adMarvelAdapterListener = adMarvelAdapterListener;
		this.adMarvelAd = adMarvelAd;
		View internalView = null;
		
		// The SDK instance is shared, so it is initialized only on first use, with the pub id that
		// loadAd stored.
		GSSDK greyStripeSDK = GSSDK.getSharedInstance(); 
		
		if (null == greyStripeSDK) {
			// Any exception here leaves greyStripeSDK null, which the next check handles.
			try {
                greyStripeSDK = GSSDK.initialize(context, adMarvelAd.getPubId());
			} catch (Exception e) {
			}
		}
		
		// In this case the method returns null and makes no listener callback.
		if (null == greyStripeSDK) {
			// Greystripe SDK could not be initialized; no view is returned
		} else {
		    // When no ad is ready, error 205 is reported synchronously and the method returns
		    // null.
		    if (!greyStripeSDK.isAdReady()) {
		    	if (null != adMarvelAdapterListener) {
		    		adMarvelAdapterListener.onFailedToReceiveAd(205, Utils.getErrorReason(205), adMarvelAd);
		    	}
		    	
		    } else {
		    	BannerView greyStripeBannerView = new BannerView(context);
		    	// The banner gets a fixed 320x48 size whatever the context is.
		    	greyStripeBannerView.setLayoutParams(new LinearLayout.LayoutParams(320, 48));
		    	// The load result arrives later through InternalGreystripeListener, which uses the
		    	// listener and ad fields set at the top of this method.
		    	greyStripeBannerView.addListener(internalGreystripeListener);
		    	internalView = greyStripeBannerView;
		    	greyStripeBannerView.refresh();
		    }
		}
		return internalView;
	}
	
	@Override
	protected void requestIntersitialNewAd(
			AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener,
			Context context, AdMarvelAd adMarvelAd,
			Map<String, String> targetParams, int backgroundColor,
			int textFontColor) {
		// These fields are overwritten on every request, so callbacks always refer to the latest
		// one.
		this.adMarvelInterstitialAdapterListener = adMarvelInterstitialAdapterListener;
		this.adMarvelAd = adMarvelAd;
		
		GSSDK greyStripeSDK = GSSDK.getSharedInstance(); 
		
		if (null == greyStripeSDK) {
			try {
                greyStripeSDK = GSSDK.initialize(context, adMarvelAd.getPubId());
			} catch (Exception e) {
			}
		}
		
		// A failed initialization and a missing ready ad both report code 205 on this path.
		if (null == greyStripeSDK) {
			if (null != this.adMarvelInterstitialAdapterListener) {
				this.adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.GREYSTRIPE, adMarvelAd.getPubId(), 205, Utils.getErrorReason(205), this.adMarvelAd);
		    }
		} else {
		    if (!greyStripeSDK.isAdReady()) {
		    	if (null != this.adMarvelInterstitialAdapterListener) {
		    		this.adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.GREYSTRIPE, adMarvelAd.getPubId(), 205, Utils.getErrorReason(205), this.adMarvelAd);
		    	}
		    } else {
		    	if (null != this.adMarvelInterstitialAdapterListener) {
		    		// Only readiness is reported here; the ad is shown later by
		    		// displayInterstitial.
		    		this.adMarvelInterstitialAdapterListener.onReceiveInterstitialAd(SDKAdNetwork.GREYSTRIPE, adMarvelAd.getPubId(), this.adMarvelAd);
		    	}
		    }
		}
	}
	
	@Override
	protected void onStartActivity(Context context, Map<SDKAdNetwork, String> publisherIds) {
		try {
			// The SDK is initialized early from the GREYSTRIPE entry, so later requests find the
			// shared instance; ids for other networks are skipped.
			if (null != publisherIds && publisherIds.size() > 0) {
				Set<Entry<SDKAdNetwork, String>> entrySet = publisherIds.entrySet();
				Iterator<Entry<SDKAdNetwork, String>> iterator = entrySet.iterator();
				while(iterator.hasNext()) {
					Entry<SDKAdNetwork, String> entry = iterator.next();
					if (entry.getKey().equals(SDKAdNetwork.GREYSTRIPE)) {
						String publisherid = entry.getValue();
						GSSDK greyStripeSDK = GSSDK.getSharedInstance();
						if (null == greyStripeSDK) {
			                GSSDK.initialize(context, publisherid);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
		}
	}

	/**
	 * Nothing is released when the activity stops.
	 */
	@Override
	protected void onStopActivity(Context context, Map<SDKAdNetwork, String> publisherIds) {
	}

	@Override
	protected void displayInterstitial(Context context, String publisherid) {
		try {
			GSSDK greyStripeSDK = GSSDK.getSharedInstance();
			// displayAd needs an Activity, so any other kind of Context, a missing SDK or no ready
			// ad makes this call do nothing.
			if (null != greyStripeSDK && greyStripeSDK.isAdReady() && context instanceof Activity) {
				greyStripeSDK.displayAd((Activity)context);
			}
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
		}
	}

		/**
		 * Forwards banner callbacks to the listener and ad stored by the most recent requestNewAd;
		 * the BannerView argument is ignored.
		 */
		private class InternalGreystripeListener implements BannerListener {

			@Override
			public void onFailedToReceiveAd(BannerView arg0) {
				if (null != adMarvelAdapterListener) {
					// A Greystripe failure maps to the generic code 205, the same code used when
					// no ad is ready.
					adMarvelAdapterListener.onFailedToReceiveAd(205, Utils.getErrorReason(205), adMarvelAd);
				}
			}

			@Override
			public void onReceivedAd(BannerView arg0) {
				if (null != adMarvelAdapterListener) {
					adMarvelAdapterListener.onReceiveAd(adMarvelAd);
				}
			}
			
		}
}
