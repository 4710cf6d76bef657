package com.cyrazo.android.util;

import android.app.Activity;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.cyrazo.data.util.LogUtils;

/**
 * Base for a hidden WebView that loads a local JavaScript page and hands results back through the
 * "CoziJavascriptInterface" bridge object.
 */
public abstract class CoziJavascriptInterface
{
    private static final         String LOG_TAG  = "CoziJavascriptInterface";
    /**
     * Caps page-load retries in attemptJSCall; at the one second delay, about twenty seconds of
     * waiting before the call is made anyway.
     */
    private static final         int    MAX_TRIES = 20;
    protected                      WebView mWebView  = null;
    /**
     * Retry counter for attemptJSCall; subclasses reset it to zero before each new call.
     */
    protected                      int     mTries    = 0;
    /**
     * Set only by onPageFinished; until then JavaScript calls are deferred.
     */
    protected                      boolean mLoaded   = false;
    protected                      OnResult mOnResult = null;
    protected Activity mActivity;

    /**
     * URL of the page loaded into the WebView; called on the main thread about 100 ms after
     * construction.
     */
    protected abstract String getJSPage();



    /**
     * What to execute when the results are in.
     */
    public interface OnResult
    {
        /**
         * Called when a result is in.
         *
         * @param result The result(has to be validated)
         */
        void onResult( String result );
    }

    public CoziJavascriptInterface( Activity activity, OnResult onResult ) {
        mActivity = activity;
        mWebView = new WebView( activity );
        mOnResult = onResult;

        // The chrome client is what routes console output from the page into the app log.
        mWebView.setWebChromeClient( new CoziJavascriptInterfaceChromeClient() );
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled( true );
        // Exposes this object to the page under the name "CoziJavascriptInterface"; only methods
        // annotated with @JavascriptInterface are reachable.
        mWebView.addJavascriptInterface( this, "CoziJavascriptInterface" ); // set the java script interface.


        mWebView.setWebViewClient( new WebViewClient() // want to know when the page is loaded.
        {
            @Override
            public void onPageFinished( WebView view, String url )
            {
                mLoaded = true;
            }
        } );

        // The page load is posted with a 100 ms delay rather than done inside the constructor, so
        // getJSPage runs after the subclass constructor has finished.
        new Handler( activity.getMainLooper() ).postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                mWebView.loadUrl( getJSPage() );
            }
        }, 100 );
    }


    /**
     * Call back for the result of the JavaScript call.
     *
     * @param result the result passed from the JavaScript
     *
     * @JavascriptInterface must be there for the JavaScript calls to work.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void returnResult( final String result )
    {
        // The bridge calls this on a WebView background thread, so the result is posted to the
        // main looper before mOnResult sees it.
        new Handler( mActivity.getMainLooper() ).post( new Runnable()
        {
            @Override
            public void run()
            {
                mOnResult.onResult( result );
            }
        } );
    }


    /**
     * The chrome client(for logging)
     */
    private class CoziJavascriptInterfaceChromeClient extends WebChromeClient
    {
        /**
         * Used for logging messages from the JavaScript
         *
         * @param consoleMessage the message to log
         *
         * @return true, the message is handled
         */
        @Override
        public boolean onConsoleMessage( @NonNull ConsoleMessage consoleMessage )
        {
            LogUtils.d( mActivity, LOG_TAG, "CONSOLE LOG: "
                                            + consoleMessage.message() );
            return true;
        } // end onConsoleMessage()
    } // end CoziJavascriptInterfaceChromeClient



    /**
     * Need to return the sanitized input.
     *
     * @param input the string to sanitize
     *
     * @return the sanitized input
     */
    protected String jsonSanitize( String input )
    {
        // Doubles each backslash, then escapes escaped quotes and single quotes, so the
        // text can go inside the single-quoted argument of the JavaScript call.
        String inputOut = input.replace( "\\", "\\\\" );
        inputOut = inputOut.replace( "\\\"",
                                     "\\\\\"" );
        inputOut = inputOut.replace( "'", "\\'" );
        LogUtils.d( LOG_TAG, "Sanitized:  input: " + input + ", result: "
                             + inputOut );
        return inputOut;
    } // end sanitize()




    private void callJS( String fullUrl )
    {
        LogUtils.d( mActivity, LOG_TAG, "Calling JS, this was try " + mTries );

        LogUtils.d( LOG_TAG, "full JS url:  " + fullUrl );

        mWebView.loadUrl( fullUrl );
    } // end callJS()



    /**
     * Defers the call until the page has loaded; after MAX_TRIES deferrals the URL is loaded
     * whether or not the page has finished.
     */
    protected void attemptJSCall( final Activity activity, final String fullURl )
    {
        // Each deferral reposts this method one second later and counts one try.
        if ( ! mLoaded && mTries < MAX_TRIES )
        {
            new Handler( activity.getMainLooper() ).postDelayed( new Runnable() // call it in a bit
            {
                @Override
                public void run()
                {
                    attemptJSCall( activity, fullURl );
                }
            }, 1000 );
            LogUtils.d( mActivity,
                        LOG_TAG,
                        "Page not loaded, retrying, this was try " + mTries );
            mTries++;
        }
        else
        {
            callJS( fullURl );
        }
    } // end attempt()
} // end CoziJavascriptInterface
