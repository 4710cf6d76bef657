/*
 * Checks an email address with a bundled JavaScript page and asks the user about any suggested
 * correction. The parent class loads mail-check.html into a hidden WebView. callMailCheck builds a
 * javascript: URL that runs the page's check on the escaped address, retrying until the page has
 * loaded. Any answer the page passes to returnResult reaches the OnResult on the main looper.
 * OnMailCheckResult is that OnResult: it proceeds at once when there is no suggestion, or first
 * shows a dialog offering the suggestion.
 */
package com.cyrazo.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.util.StringUtils;

public class MailCheck extends CoziJavascriptInterface
{
    /**
     * The parent constructor loads this page through getJSPage, 100 ms after construction.
     */
    protected static final String URL_MAIL_CHECK_JS_PAGE = "file:///android_asset/mail-check.html";
    protected static final String JS_INVOKE_TEXT_GENERATOR = "javascript: " +
                                                             "window.coziMailCheck.runMailCheck('%1$s');";

    public MailCheck( Activity activity, OnResult onResult )
    {
        super( activity, onResult );
    }


    /**
     * What to do when getting a recommendation for an email replacement.
     */
    public interface OnReplaceEmail
    {
        /**
         * Called when replacing the email.
         *
         * @param replace the email to replace
         */
        public void onReplaceEmail( String replace );
    }




    /**
     * What to do when the info is in.
     */
    public static class OnMailCheckResult implements OnResult
    {
        /**
         * The activity builds the dialog and strings. completeAction runs after the user answers,
         * or at once when there is no suggestion. replaceEmail receives the suggestion on Yes, and
         * onCancel may be null.
         */
        private final CoziBaseActivity      mActivity;
        private final Runnable              mCompleteAction;
        private final OnReplaceEmail        mReplaceEmail;
        private final Runnable              mOnCancel;


        public OnMailCheckResult( CoziBaseActivity activity, Runnable completeAction,
                                  OnReplaceEmail replaceEmail, Runnable onCancel )
        {
            mActivity = activity;
            mCompleteAction = completeAction;
            mReplaceEmail = replaceEmail;
            mOnCancel = onCancel;
        }



        @Override
        public void onResult( final String result )
        {
            // A null or empty result means the page suggested nothing.
            if ( StringUtils.isNullOrEmpty( result ) )
                                                      // no suggestion, the mail is OK
            {
                mCompleteAction.run();
            }
            else // bad, the mail is questionable
            {
                // Both buttons post completeAction to the main looper, so it runs after the click
                // handler has returned.
                final Handler handler = new Handler( mActivity.getMainLooper() ); // used for message boxes
                AlertDialog.Builder builder = new AlertDialog.Builder( mActivity );
                builder.setTitle( R.string.validate_email_title );
                builder.setMessage( mActivity.getString( R.string.validate_email_message,
                                                         result ) );

                // Cancelling the dialog runs onCancel and never completeAction; with no onCancel
                // given, cancelling runs nothing.
                if ( mOnCancel != null )
                {
                    builder.setOnCancelListener( new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel( DialogInterface dialog )
                        {
                            mOnCancel.run();
                        }
                    } );
                }



                builder.setPositiveButton( R.string.validate_email_yes,
                                           new DialogInterface.OnClickListener()
                                           {
                                               @Override
                                               public void onClick( DialogInterface dialog,
                                                                    int which )
                                               {
                                                   // The replacement callback runs synchronously before
                                                   // completeAction is posted, so completeAction always
                                                   // runs after it.
                                                   mReplaceEmail.onReplaceEmail( result );
                                                   handler.post(
                                                           new Runnable()
                                                           {
                                                               @Override
                                                               public void run()
                                                               {
                                                                   mCompleteAction.run();
                                                               }
                                                           } );
                                               } // end onClick()
                                           } );
                // No keeps the address as typed and still completes.
                builder.setNegativeButton( R.string.validate_email_no,
                                           new DialogInterface.OnClickListener()
                                           {
                                               @Override
                                               public void onClick( DialogInterface dialog,
                                                                    int which )
                                               {
                                                   handler.post(
                                                           new Runnable()
                                                           {
                                                               @Override
                                                               public void run()
                                                               {
                                                                   mCompleteAction.run();
                                                               }
                                                           } );
                                               } // end onClick()(no)
                                           } );
                builder.show();
            } // end we have an email recommendation
        }
    } // end OnMailCheckResult()





    /**
     * Runs the mail check on the given email.
     */
    public void callMailCheck( Activity activity, String email )
    {
        // Resets the count so each check gets the parent's full 20 retries, one second apart,
        // before the call is made regardless of page load.
        mTries = 0;
        attemptJSCall( activity,
                       String.format( JS_INVOKE_TEXT_GENERATOR, jsonSanitize( email ) ) );
    } // end callMailCheck()




    /**
     * Page that the parent constructor loads into the WebView.
     */
    @Override
    protected String getJSPage()
    {
        return URL_MAIL_CHECK_JS_PAGE;
    }
} // end MailCheck
