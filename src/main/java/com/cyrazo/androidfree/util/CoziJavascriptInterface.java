package com.cyrazo.androidfree.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * This class is the primary interface for Android to communicate back and forth with Javascript. The general procedure is:
 * - Chrome sends console logs to our standard logger
 * - A page loads, and once it has finished loading a flag is set so that calls into the Javascript are only made after that
 * - Javascript sends all messages back to Android with a call on returnResult. Because of the powerful nature of JavascriptInterface,
 *   subclasses should try and make any input from Javascript as user proof as possible.
 */
@SuppressLint("SetJavaScriptEnabled") public abstract class CoziJavascriptInterface {

  private static final String LOG_TAG = "CoziJavascriptInterface";

  /**
   * One WebView per instance, created in the constructor and never replaced.
   */
  protected WebView mWebView = null;
  protected Activity mActivity = null;
  protected int mTries = 0;
  /**
   * Set only by onPageFinished and never cleared, so later page loads do not hold back calls.
   */
  protected boolean mLoaded = false;
  protected OnResult mOnResult = null;

  /**
   * With a one-second retry delay this allows roughly 20 seconds of waiting before a call is made
   * regardless.
   */
  private static final int MAX_TRIES = 20;

  public interface OnResult {
    public void onResult(String result);
  }

  /**
   * The constructor sets up the needed infrastructure we need to support Javascript hooks and loads up the JS page.
   *
   * @param activity
   * The activity that is calling these hooks. This is useful because we can pass it to the logging library
   * @param onResult
   * A function that will get called with data back from the Javascript page. Obviously the data is
   * specific to each use case and the onResult function should be implemented to deal with specific
   * data returned.
   */
  public CoziJavascriptInterface(final Activity activity, OnResult onResult) {
    // The activity must be non-null here, because its main looper is used for every posted
    // callback.
    mActivity = activity;
    mWebView = new WebView(activity);
    mOnResult = onResult;
    mWebView.setWebChromeClient(new CoziJavascriptInterfaceChromeClient());
    mWebView.getSettings().setJavaScriptEnabled(true);
    // The name given here is the global object the page uses to reach returnResult, so the page
    // script must use the same name.
    mWebView.addJavascriptInterface(this, "CoziJavascriptInterface");
    mWebView.setWebViewClient(new WebViewClient(){
      @Override
      public void onPageFinished(WebView view, String url) {
        // Any finished load sets the flag, including a javascript: URL run through loadUrl.
        mLoaded = true; 
      }
    });

    // give the WebView a small head start before loading the page
    new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        // getJSPage is called after construction finishes, so subclass fields set in their own
        // constructor are already available.
        mWebView.loadUrl(getJSPage());
      }
    }, 100);
  }

  /**
   * Forwards console messages from the Javascript page to our logger
   */
  private class CoziJavascriptInterfaceChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      LogUtils.d(mActivity, LOG_TAG, "CONSOLE LOG: " + consoleMessage.message());
      return true;
    }
  }

  /**
   * Only methods with this annotation can be called from the page; others on this object stay
   * hidden from Javascript.
   */
  @JavascriptInterface
  public void returnResult(final String result) {
    // Javascript calls back into this class from its own thread, so the result is posted
    // back onto the UI thread before it is handed to the callback.
    new Handler(mActivity.getMainLooper()).post(new Runnable(){
      @Override
      public void run() {
        // mOnResult is not checked, so passing a null callback fails here on the UI thread.
        mOnResult.onResult(result);
      }
    });
  }

  /**
   * This is a common util to be used in subclasses to prepare strings for injection into Javascript. Anything coming from Android
   * definitely needs to be passed through this before using it in a Javascript message.
   */
  protected String jsonSanitize(String input) {
    // Example: the input a'b becomes a\'b. Every backslash is doubled before the quotes are
    // escaped, and a null input throws.
    String result = input.replace("\\", "\\\\").replace("\\\"", "\\\\\"").replace("'", "\\'");
    LogUtils.d(LOG_TAG, "Sanitized:  input: " + input + ", result: " + result);
    return result;
  }

  private void callJS(String jsInvoke) {
    LogUtils.d(mActivity, LOG_TAG, "Calling JS, this was try " + mTries);
    LogUtils.d(LOG_TAG, "full JS url:  " + jsInvoke);
    // jsInvoke is expected to be a javascript: URL, which runs inside the page that is already
    // loaded.
    mWebView.loadUrl(jsInvoke);
  }  

  protected void attemptJSCall(final Activity activity, final String jsInvoke) {

    // mTries is shared by every call and never reset, so once 20 retries have been used, later
    // calls go through at once even if the page has not loaded.
    if (!mLoaded  && mTries < MAX_TRIES) {
      // the page has not finished loading yet, so try again in a second
      new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          attemptJSCall(activity, jsInvoke);
        }
      }, 1000);
      LogUtils.d(mActivity, LOG_TAG, "Page not loaded, retrying, this was try " + mTries);
      mTries++;
    } else {
      // Reached when the page has loaded or the retry budget is spent, so the call may go to a
      // page that is not ready.
      callJS(jsInvoke);
    }

  }

  /**
   * This method returns the URL for the page that loads all the Javascript needed by your subclass
   */
  abstract protected String getJSPage();

}
