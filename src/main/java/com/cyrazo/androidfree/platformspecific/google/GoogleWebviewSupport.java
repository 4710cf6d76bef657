/*
 * Reads five string values out of an ad's WebView one after another and copies them into a shared
 * AddToCoziParameters object, then hands that object to the handler. Each callback in a chain
 * records the result it receives and starts the next JavaScript evaluation with the next callback.
 * So only one evaluation runs at a time, and the handler runs after the last value is stored. The
 * chain needs KitKat, where WebView.evaluateJavascript exists.
 */
package com.cyrazo.androidfree.platformspecific.google;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.cyrazo.androidfree.util.AdvertisingThread;
import com.ralnoro.ia.android.sdk.AbstractAd;

public class GoogleWebviewSupport {

    private AdvertisingThread.HandleAddToCozi mHandler;

    /**
     * One link in the chain; mJavascript is the expression evaluated for this link, and the
     * previous link uses it when it starts this one.
     */
    private abstract class GetStringFromAd implements ValueCallback<String> {

        protected AdvertisingThread.AddToCoziParameters mParameters;
        protected GetStringFromAd mNextString;
        protected WebView mWebView;
        protected String mJavascript;

        public GetStringFromAd(WebView webView, AdvertisingThread.AddToCoziParameters parameters, GetStringFromAd nextString, String javascript) {
            mParameters = parameters;
            mNextString = nextString;
            mWebView = webView;
            mJavascript = javascript;
        }

        /**
         * evaluateJavascript returns a JSON-encoded result, so a JavaScript string arrives wrapped
         * in double quotes, and "abc" with its quotes becomes abc. Only the outer pair is removed;
         * escapes inside the string are kept as they are.
         */
        protected String stripQuotes(String string) {
            if (string.startsWith("\"") && string.endsWith("\"")) {
                string = string.substring(1, string.length() - 1);
            }
            return string;
        }

        public abstract void recordValue(String value);

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void onReceiveValue(String string) {

            // Store the value coming back
            recordValue(stripQuotes(string));

            // Either go on to the next string, or handle the ad unit
            if (mNextString != null) {
                // Passing the next link as its own callback continues the chain, so the next
                // script runs only after this value has been recorded.
                mWebView.evaluateJavascript(mNextString.mJavascript, mNextString);
            } else {
                mHandler.handleAddToCoziAds(mParameters);
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public GoogleWebviewSupport(AdvertisingThread.AddToCoziParameters parameters, AbstractAd adView, AdvertisingThread.HandleAddToCozi handler) {

        mHandler = handler;

        // Build the chain in reverse order, so the first one called is the one for addToCoziType
        GetStringFromAd clickOverrideTypeGetter = new GetStringFromAd(adView.getWebView(), parameters, null, "coziOverrideClickUrlType") {
            @Override
            public void recordValue(String value) {
                mParameters.clickOverrideType = value;
            }
        };
        GetStringFromAd onClickURLGetter = new GetStringFromAd(adView.getWebView(), parameters, clickOverrideTypeGetter, "coziTrackOnClickUrl") {
            @Override
            public void recordValue(String value) {
                mParameters.onClickURL = value;
            }
        };
        GetStringFromAd onViewURLGetter = new GetStringFromAd(adView.getWebView(), parameters, onClickURLGetter, "coziTrackOnViewUrl") {
            @Override
            public void recordValue(String value) {
                mParameters.onViewURL = value;
            }
        };
        GetStringFromAd addToCoziDetailsGetter = new GetStringFromAd(adView.getWebView(), parameters, onViewURLGetter, "coziDetailsUrl") {
            @Override
            public void recordValue(String value) {
                mParameters.addToCoziDetails = value;
            }
        };
        // This first link's script is null because the constructor evaluates it directly below
        // rather than through a previous link. Results arrive in the order type, details, view
        // URL, click URL, override type.
        GetStringFromAd addToCoziTypeGetter = new GetStringFromAd(adView.getWebView(), parameters, addToCoziDetailsGetter, null) {
            @Override
            public void recordValue(String value) {
                mParameters.addToCoziType = value;
            }
        };

        // Starts the chain; the five fields are filled on later callbacks, so parameters is still
        // incomplete when the constructor returns.
        adView.getWebView().evaluateJavascript("coziAddToCoziType", addToCoziTypeGetter);
    }

}
