/*
 * Checks an email address by running a script from a bundled HTML page through the parent
 * JavaScript bridge, then lets the user act on its answer. callMailCheck escapes the address,
 * builds a javascript: URL that calls the page's runMailCheck, and passes it to attemptJSCall.
 * OnMailCheckResult receives the script's result: an empty one finishes at once, and a non-empty
 * one is offered as a replacement address in a dialog.
 */
package com.cyrazo.androidfree.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;

@SuppressLint("SetJavaScriptEnabled") 
public class MailCheck extends CoziJavascriptInterface
{
	public static class OnMailCheckResult implements CoziJavascriptInterface.OnResult
	{
		private CoziBaseActivity mActivity;
		
		private Runnable mCompleteAction;
		
		private OnReplaceEmail mReplaceEmail;
		
		private Runnable mOnCancel;
		
		public OnMailCheckResult(CoziBaseActivity activity, Runnable completeAction, OnReplaceEmail replaceEmail, Runnable onCancel)
		{
			mActivity = activity;
			mCompleteAction = completeAction;
			mReplaceEmail = replaceEmail;
			mOnCancel = onCancel;
		}
		
		//
		// OnResult
		//
		
		@Override
		public void onResult(final String result)
		{
			// A null or empty result means there is no suggestion, so the flow goes on without
			// showing a dialog.
			if (StringUtils.isNullOrEmpty(result))
			{
				mCompleteAction.run();
			}
			else
			{
				// Bound to the main looper so that, after a button is pressed, the completion
				// action runs on the main thread once the click callback has returned.
				final Handler handler = new Handler(mActivity.getMainLooper());
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				
				builder.setTitle(R.string.validate_email_title);
				builder.setMessage(mActivity.getString(R.string.validate_email_message, result));
				
				// If no cancel action is given, dismissing the dialog by back or outside touch
				// runs neither onCancel nor the completion action.
				if (mOnCancel != null)
				{
					builder.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							mOnCancel.run();
						}
					});
				}

				builder.setPositiveButton(R.string.validate_email_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The suggested address is applied before the completion action is posted,
						// so that action sees the replaced value.
						mReplaceEmail.onReplaceEmail(result);
						
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								mCompleteAction.run();							
							}
						});
					}
				});
				
				builder.setNegativeButton(R.string.validate_email_no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								mCompleteAction.run();							
							}
						});
					}
				})
				.show();
			}
		}
	}
	
	public interface OnReplaceEmail
	{
		public void onReplaceEmail(String email);
	}

	protected static final String URL_MAIL_CHECK_JS_PAGE = "file:///android_asset/mail-check.html";
	
	protected static final String JS_INVOKE_TEXT_GENERATOR = "javascript: window.coziMailCheck.runMailCheck('%1$s');";
	
	public MailCheck(Activity activity, OnResult onResult)
	{
		super(activity, onResult);
	}

	public void callMailCheck(Activity activity, final String email)
	{
		// Resets the inherited try counter so each new check starts its attempts from zero.
		mTries = 0;
		
		// escape for use inside a single-quoted JavaScript string
		final String escapedEmail = email == null ? null : email.replace("\\", "\\\\").replace("'", "\\'");
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. For example, a'b becomes runMailCheck('a\'b').
		final String fullUrl = String.format(JS_INVOKE_TEXT_GENERATOR, escapedEmail);
		attemptJSCall(activity, fullUrl);
	}

	@Override
	protected String getJSPage()
	{
		// The page the parent loads before the script call can run.
		return URL_MAIL_CHECK_JS_PAGE;
	}
}
