/*
 * Runs the account-creation screen. It fills a CreateAccount model from intent extras, from saved
 * state, or from device data (an email account, the contact profile name and the time zone), and
 * three text watchers keep the model in step with the form. The sign-up button is enabled only
 * when name, email and password are all non-empty. A press checks the password length, then the
 * email format, then runs the mail check, whose continue callback starts the asynchronous create
 * and shows a touch-blocking overlay. The result arrives in dataUpdated: success opens the
 * calendar, a duplicate-email error first tries logging in through AuthenticateTask, and any other
 * error goes to showErrorDialog.
 */
package com.cyrazo.android.activity;

import com.cyrazo.data.model.Credentials;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.AccountFacade;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ContactsProvider;
import com.cyrazo.data.model.UpdateError;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.data.util.JsonUtils;
import com.cyrazo.data.model.CreateAccount;
import com.cyrazo.android.receiver.InstallReferrerBroadcastReceiver;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.AnalyticsUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.MailCheck;
import com.cyrazo.android.util.PermissionUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.android.widget.talkback.TalkBackLinkElement;
import com.cyrazo.android.widget.talkback.TalkBackLinks;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class SignUp extends CoziBaseActivity
{
	private static final String LOG_TAG = "SignUp";

	/**
	 * Bundle keys for onSaveInstanceState. The model is stored as its JSON string and rebuilt from
	 * it in setupData, and the error title and message are kept so a shown error survives
	 * recreation.
	 */
	private static final String KEY_SIGN_UP_DATA = "signUp";
	private static final String KEY_ERROR_TITLE = "errorTitle";
	private static final String KEY_ERROR_MSG = "errorMsg";
	private static final int ACTIVITY_SETTINGS = 4;

	/**
	 * Dialog id passed to showDialog. onCreateDialog builds one alert for it, and onPrepareDialog
	 * refills that alert's text on each show.
	 */
	private static final int DIALOG_ERROR = 203;

	public static final boolean SHOW_VALUE_PROPS_BEFORE_SIGNUP_FORM = false;

	public static final boolean SHOW_VALUE_PROPS_AFTER_SIGNUP_FORM = false;

    /**
     * Intent extra keys read in setupData to prefill the form and written by goToAuthenticate when
     * it hands the typed email and password to the login screen.
     */
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";


	// Account creation data
	private CreateAccount mSignUp;
	/**
	 * Text of the last error dialog. Both are set together by showErrorDialog, saved and restored
	 * with instance state, and read by onPrepareDialog; a null title means there is no error to
	 * save.
	 */
	private String mErrorTitle;
	private String mErrorMsg;

    /**
     * Checks the entered e-mail address before the account is created
     */
    private MailCheck mMailCheck;

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
        ActivityUtils.notifyWidgets(this);

        notificationPermissionCheck();

        // setupData finds the fields and attaches watchers, so the views must exist first.
        // updateConfirmState comes last because it reads the model that setupData builds.
        setupViews();
		setupActionBar(ActionBarManager.ActionBarType.TITLE_ONLY);
		getSupportActionBar().hide();
		setupData(icicle);
		updateConfirmState();

		// Writes true to the signup first-run flag in the private signup preference file; apply
		// saves it asynchronously.
		SharedPreferences prefs = getSharedPreferences(
				PreferencesUtils.CoziPreferenceFile.SIGNUP.getFileName(), MODE_PRIVATE);
		prefs.getBoolean(PreferencesUtils.CoziPreference.SIGNUP_FIRST_RUN.getPreferenceKey(), true);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PreferencesUtils.CoziPreference.SIGNUP_FIRST_RUN.getPreferenceKey(), true);
		editor.apply();
	}

    private void notificationPermissionCheck() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
        // versions make no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.checkPermissions(this, PermissionUtils.PERMISSIONS_REQUEST__NOTIFICATIONS, Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    @Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mSignUp != null)
		{
			outState.putString(KEY_SIGN_UP_DATA, mSignUp.getJSONString());
		}
		// The message is saved only when there is a title, since showErrorDialog always sets both
		// at once.
		if (mErrorTitle != null) {
			outState.putString(KEY_ERROR_TITLE, mErrorTitle);
			outState.putString(KEY_ERROR_MSG, mErrorMsg);
		}
	}

	private void goToAuthenticate()
	{
		Intent intent = new Intent(SignUp.this, Authenticate.class);
		// Email and password are passed only when non-empty. finish removes this screen, so going
		// back from login does not return to the form.
		if(!StringUtils.isNullOrEmpty(mSignUp.getAdult1Email()))
		{
			intent.putExtra(USERNAME_KEY, mSignUp.getAdult1Email());
		}

		if(!StringUtils.isNullOrEmpty(mSignUp.getPassword()))
		{
			intent.putExtra(PASSWORD_KEY, mSignUp.getPassword());
		}

		startActivity(intent);
		finish();
	}

	private void setupViews()
	{
		setContentView(R.layout.sign_up, R.layout.sign_up_content);
		setupTitleBar();

		TextView sign_up = findViewById(R.id.welcome);
		sign_up.setContentDescription(getString(R.string.acc_label_welcome));

		Button btnSignup = findViewById(R.id.btn_signup);
		btnSignup.setBackgroundDrawable(ClientConfigurationProvider.getInstance(this).getTitlebarColoredButtonDrawable());
	}

	public void buttonConfirm(View v)
	{
		saveSignUp();
	}

	public void cancelFirstName(View v) {
		((EditText) findViewById(R.id.edit_first_name)).setText("");
	}

	public void cancelEmail(View v) {
		((EditText) findViewById(R.id.edit_email)).setText("");
	}

	public void cancelPassword(View v) {
		((EditText) findViewById(R.id.edit_password)).setText("");
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		// The framework creates this alert once per id and reuses it on later showDialog calls.
		// Because of that reuse, the text is set in onPrepareDialog rather than here.
		case DIALOG_ERROR:
			CoziAlertDialog alert = new CoziAlertDialog(this);
			alert.setTitle(R.string.message_error_sign_up);
			return alert;

		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case DIALOG_ERROR:
		// DIALOG_DUP_EMAIL is the duplicate-email case set by showErrorDialog. It reuses the
		// DIALOG_ERROR alert but takes its title and message from mErrorTitle and mErrorMsg.
		case DIALOG_DUP_EMAIL:
			CoziAlertDialog alert = (CoziAlertDialog)dialog;
			alert.setMessage(mErrorMsg);
			// When mErrorTitle is empty, the generic title set in onCreateDialog stays.
			if (!StringUtils.isNullOrEmpty(mErrorTitle)) {
				alert.setTitle(mErrorTitle);
			}
			break;

		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	private void finishSaveSignUp()
	{
        // The anonymous household id and the cobrand are filled at submit time, just before the
        // asynchronous create; its outcome comes back through dataUpdated.
        mSignUp.mAnonymousId = ActivityUtils.ACCOUNT_FACADE.getHouseHolderAccountId(this);
        mSignUp.mAccount.mCobrand = ActivityUtils.getSignupCobrand(this);
		ActivityUtils.ACCOUNT_FACADE.createAccountAsynch(this, mSignUp);

		// Shows an overlay whose listener consumes every touch, so the form can't be edited or
		// resubmitted while the request runs. showErrorDialog hides it again.
		View list = findViewById(R.id.hide_list);
		if (list != null)
		{
			list.setVisibility(View.VISIBLE);
			list.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return true;
				}
			});
		}
		setReloading(true);
	}

	private void saveSignUp()
	{
		// The password is checked first, and a failure returns at once, so one press never shows
		// both errors. A valid email goes on into the mail check, whose continue callback calls
		// finishSaveSignUp.
		if (!isValidPassword()) {
			return;
		}

		isValidEmail();
	}

	private void setupData(Bundle savedInstanceState)
	{
		EditText firstName = findViewById(R.id.edit_first_name);
		EditText email = findViewById(R.id.edit_email);
		EditText password = findViewById(R.id.edit_password);

		// On a fresh start the model is built from the intent extras first, then from the device.
		// Extras win because getInformationFromDevice only fills fields that are still empty.
		if (savedInstanceState == null)
		{
			mSignUp = new CreateAccount();

            mSignUp.mAccount.mCobrand = ActivityUtils.getSignupCobrand(this);
			Bundle extras = getIntent().getExtras();
			if(extras != null)
			{
				String username = extras.getString(USERNAME_KEY);
				String pass = extras.getString(PASSWORD_KEY);

				if(!StringUtils.isNullOrEmpty(username))
				{
					mSignUp.setAdult1Email(username);
				}

				if(!StringUtils.isNullOrEmpty(pass))
				{
					mSignUp.setPassword(pass);
				}
			}

			getInformationFromDevice();
			// Use the phone's time zone if it is one of the supported ones.
			String [] timeZoneIDs = getResources().getStringArray(R.array.time_zone_ids);
			String currentTimeZone = TimeZone.getDefault().getID();
			// Example: a default zone equal to one entry of time_zone_ids is copied to the
			// account. A zone missing from the array leaves mTimezone as CreateAccount set it.
			for (int i = 0; i < timeZoneIDs.length; ++i) {
				if (currentTimeZone.equals(timeZoneIDs[i])) {
					mSignUp.mAccount.mTimezone = currentTimeZone;
					break;
				}
			}
		}
		else
		{
			// Restore state and settings
			mSignUp = JsonUtils.jsonStringToNewModel(savedInstanceState.getString(KEY_SIGN_UP_DATA), CreateAccount.class);
			// Restoring replaces the whole model, including fields the form does not show, such as
			// the time zone and cobrand.
			mErrorTitle = savedInstanceState.getString(KEY_ERROR_TITLE);
			mErrorMsg = savedInstanceState.getString(KEY_ERROR_MSG);
		}

		// The text is set before the watchers are attached, so prefilling does not trigger them.
		firstName.setText(mSignUp.getAdult1Name());
		email.setText(mSignUp.getAdult1Email());
		password.setText(mSignUp.getPassword());

		setFocusToFirstEmptyText();

		firstName.addTextChangedListener(new SignUpTextWatcher()
		{
			@Override
			public void afterTextChanged(android.text.Editable s)
			{
				// Name and email are trimmed before they are stored. The password is stored as
				// typed, so spaces count toward its length.
				String currentText = s.toString().trim();
				mSignUp.setAdult1Name(currentText);
				updateConfirmState();
			}
		});

		email.addTextChangedListener(new SignUpTextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) {
				String currentText = s.toString().trim();
				mSignUp.setAdult1Email(currentText);

				// The email error is only cleared here, never set; isValidEmail sets it when the
				// button is pressed.
				if (StringUtils.isEmail(currentText)) {
					final TextInputLayout emailLayout = findViewById(R.id.edit_email_layout);
					emailLayout.setError(null);
				}

				updateConfirmState();
			}
		});

		password.addTextChangedListener(new SignUpTextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				String currentText = s.toString();
				mSignUp.setPassword(currentText);

				// Uses the same six-character minimum as isValidPassword: five characters keep the
				// error, and six clear it.
				if (currentText != null && currentText.length() >= 6) {
					final TextInputLayout passwordLayout = findViewById(R.id.edit_password_layout);
					passwordLayout.setError(null);
				}

				updateConfirmState();
			}
		});

		setActionBarTitle(getString(R.string.header_sign_up), false);

		// The continue callback is the only path to finishSaveSignUp. The replace callback writes
		// the accepted address into the model.
		mMailCheck = new MailCheck(this, new MailCheck.OnMailCheckResult(this,
			// on continue callback
			new Runnable() {
				public void run() {
					finishSaveSignUp();
				}
			},
			// keep the e-mail address up to date when the user accepts a replacement
			new MailCheck.OnReplaceEmail() {
				@Override
				public void onReplaceEmail(String replacement) {
					mSignUp.setAdult1Email(replacement);
				}
			},
			null
		));

		final Runnable loginRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				goToAuthenticate();
			}
		};

		// Turns the log-in part of the label into a link that runs loginRunnable. The click
		// listener below opens a dialog listing the same link, but only while TalkBack is on.
		ActivityUtils.decoratePartOfStringWithLink(this, R.string.label_already_have_account, R.string.log_in, R.id.link_login, loginRunnable);

		TextView loginLink = findViewById(R.id.link_login);
		loginLink.setOnClickListener((View v) -> {
			if (ActivityUtils.isTalkBack(this)) {
				ArrayList<TalkBackLinkElement> elements = new ArrayList<>();
				elements.add(new TalkBackLinkElement(getResources().getString(R.string.log_in), loginRunnable));
				TalkBackLinks.openDialog(this, elements);
			}
		});
		setupData_Terms();

	}

	private void setupData_Terms()
	{
		// LinkMovementMethod makes the clickable spans built by addLink respond to taps.
		TextView view = findViewById(R.id.view_terms);
		view.setMovementMethod(LinkMovementMethod.getInstance());
		ClientConfigurationProvider.getInstance(this).applyHighContrastColor(view);

		SpannableStringBuilder builder = new SpannableStringBuilder();
		// The text is a set of agreement sentences holding four links: terms, privacy policy, EU
		// data subject requests and privacy resources.
		builder.append(getString(R.string.message_agree_terms_1))
				.append(" ")
				.append(addLink("https://www.family-organizer.example/Terms-Of-Use.htm", R.string.linktext_terms_and_conditions))
				.append(" ")
				.append(getString(R.string.message_and))
				.append(" ")
				.append(addLink("https://www.family-organizer.example/privacy-policy", R.string.linktext_privacy_policy))
				.append(".  ")
				.append(getString(R.string.message_agree_terms_2))
				.append("  ")
				.append(addLink("https://app-de.onetrust.com/app/#/webform/WEBFORM_ID", R.string.linktext_eu_data_subject_requests))
				.append(".  ")
				.append(getString(R.string.message_agree_terms_learn_more))
				.append(" ")
				.append(addLink("https://www.family-organizer.example/privacy-and-legal", R.string.linktext_privacy_resources_page))
				.append(".");

		view.setText(builder);
		// With TalkBack on, a tap anywhere on the view opens a dialog listing the same four links,
		// with the same targets and labels.
		view.setOnClickListener(v -> {
			if (ActivityUtils.isTalkBack(SignUp.this)) {
				ArrayList<TalkBackLinkElement> elements = new ArrayList<>();
				elements.add(new TalkBackLinkElement(getResources().getString(R.string.linktext_terms_and_conditions), new Runnable()
				{
					@Override
					public void run()
					{
						TalkBackLinks.openCoziLink(SignUp.this, "https://www.family-organizer.example/Terms-Of-Use.htm", R.string.linktext_terms_and_conditions);
					}
				}));
				elements.add(new TalkBackLinkElement(getResources().getString(R.string.linktext_privacy_policy), new Runnable()
				{
					@Override
					public void run()
					{
						TalkBackLinks.openCoziLink(SignUp.this, "https://www.family-organizer.example/privacy-policy", R.string.linktext_privacy_policy);
					}
				}));
				elements.add(new TalkBackLinkElement(getResources().getString(R.string.linktext_eu_data_subject_requests), new Runnable()
				{
					@Override
					public void run()
					{
						TalkBackLinks.openCoziLink(SignUp.this, "https://app-de.onetrust.com/app/#/webform/WEBFORM_ID", R.string.linktext_eu_data_subject_requests);
					}
				}));
				elements.add(new TalkBackLinkElement(getResources().getString(R.string.linktext_privacy_resources_page), new Runnable()
				{
					@Override
					public void run()
					{
						TalkBackLinks.openCoziLink(SignUp.this, "https://www.family-organizer.example/privacy-and-legal", R.string.linktext_privacy_resources_page);
					}
				}));

				TalkBackLinks.openDialog(SignUp.this, elements);
			}
		});
	}

	/**
	 * Wraps the string for text_id in one span covering all its characters. A tap opens the URL in
	 * the in-app web view with that string as the title, and the link is drawn bold, underlined
	 * and in the high-contrast color.
	 */
	private SpannableString addLink(final String url, final int text_id)
	{
		ClickableSpan clickableSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				CoziWebView.showWebView(SignUp.this, url, getResources().getString(text_id));
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				super.updateDrawState(ds);
				ClientConfigurationProvider.getInstance(SignUp.this).applyHighContrastColor(ds);
				ds.setFakeBoldText(true);
				ds.setUnderlineText(true);
			}
		};
		SpannableString retValue = new SpannableString(getString(text_id));
		retValue.setSpan(clickableSpan, 0, retValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return retValue;
	}

	private void getInformationFromDevice()
	{
		// Takes the first device account whose name matches the platform email pattern and skips
		// accounts with other names. Nothing changes if no account matches.
		if (StringUtils.isNullOrEmpty(mSignUp.getAdult1Email()))
		{
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;

			AccountManager accountManager = AccountManager.get(this);
			Account[] accounts = accountManager.getAccounts();

			for (Account account : accounts)
			{
				if (emailPattern.matcher(account.name).matches())
				{
					mSignUp.setAdult1Email(account.name);
					break;
				}
			}
		}

		// The profile name is read only when READ_CONTACTS is granted. Only the text before the
		// first space is kept, so "Ann Lee" becomes "Ann".
		if (StringUtils.isNullOrEmpty(mSignUp.getAdult1Name()))
		{
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) ==
					PackageManager.PERMISSION_GRANTED)
			{
				String displayName = ContactsProvider.getInstance(this).getProfileName();
				if (!StringUtils.isNullOrEmpty(displayName))
				{
					mSignUp.setAdult1Name(displayName.split(" ")[0]);
				}
			}
		}
	}

	/**
	 * Focuses the first empty field in form order: name, then email, then password. When all three
	 * are filled, focus is left where it is.
	 */
	private void setFocusToFirstEmptyText()
	{
		if (StringUtils.isNullOrEmpty(mSignUp.getAdult1Name()))
		{
			EditText firstName = findViewById(R.id.edit_first_name);
			firstName.requestFocus();
		}
		else if (StringUtils.isNullOrEmpty(mSignUp.getAdult1Email()))
		{
			EditText email = findViewById(R.id.edit_email);
			email.requestFocus();
		}
		else if (StringUtils.isNullOrEmpty(mSignUp.getPassword()))
		{
			EditText password = findViewById(R.id.edit_password);
			password.requestFocus();
		}
	}

	private boolean isValidPassword() {
		// A null password or one under six characters fails and shows the error on the password
		// layout. The password watcher clears that error once the length reaches six.
		if (mSignUp.getPassword() == null || mSignUp.getPassword().length() < 6) {
			final TextInputLayout passwordLayout = findViewById(R.id.edit_password_layout);
			ClientConfigurationProvider.getInstance(this).applyHighContrastColor(passwordLayout);
			passwordLayout.setError(getString(R.string.message_password_too_short));
			return false;
		}

		return true;
	}

	private void isValidEmail()
	{
		String toAddress = mSignUp.getAdult1Email();

		boolean validEmail = StringUtils.isEmail(toAddress);

		// An invalid address shows the error and stops, and nothing is submitted until the next
		// press.
		if(!validEmail)
		{
			final TextInputLayout emailLayout = findViewById(R.id.edit_email_layout);
			ClientConfigurationProvider.getInstance(this).applyHighContrastColor(emailLayout);
			emailLayout.setError(getString(R.string.message_bad_email));
		}
		else
		{
			mMailCheck.callMailCheck(this, toAddress);
		}
	}

	@Override
	public ResourceState.CoziDataType[] getDataTypes()
	{
		// Declares SIGN_UP as the only data type for this screen; dataUpdated then reads the
		// signup result through the account facade.
		return new ResourceState.CoziDataType[] { ResourceState.CoziDataType.SIGN_UP };
	}

	protected void verifyAuthentication()
	{
		// Do nothing
	}

	@Override
	public void keyboardStateChanged(boolean isShown) {}

	@Override
	public void checkForErrors()
	{
	}

	@Override
	protected void updateErrorDialogDismissed()
	{
		// no-op
	}

	/**
	 * Starts the activity named by the class_to_start extra, adding the class_to_start_extras
	 * bundle when present. Without that extra it starts TodayActivity. The class is read as a
	 * Serializable and cast unchecked.
	 */
	private void authSuccess()
	{
		setResult(RESULT_OK);
		ActivityUtils.notifyWidgets(this);

		// See if we got passed a class to start when done.
		Bundle extras = getIntent().getExtras();
		Intent i = new Intent(this, TodayActivity.class);
		if (extras != null)
		{
			@SuppressWarnings("unchecked")
			Class<Activity> classToStart = (Class<Activity>) extras.getSerializable("class_to_start");
			Bundle b = (Bundle)extras.get("class_to_start_extras");
			if (classToStart != null)
			{
				i = new Intent(this, classToStart);
				if (b != null)
				{
					i.putExtras(b);
				}
			}
		}
		startActivity(i);
		finish();
	}

	/**
	 * Tries logging in, in the background, with the signup email and password after a
	 * duplicate-email error. params[0] is the email and params[1] the password, in the order
	 * dataUpdated passes them. The original error is kept to show if the login fails.
	 */
	private class AuthenticateTask extends AsyncTask<String, Integer, Credentials>
	{
		private Context mContext;
		private UpdateError mOriginalUpdateError;

		private AuthenticateTask(Context context, UpdateError originalError)
		{
			mContext = context;
			mOriginalUpdateError = originalError;
		}

		@Override
		protected Credentials doInBackground(String... params)
		{
			try
			{
				// reset rest callers and clear the services overrides
				RestCaller.recreateRestCaller();
				PreferencesUtils.putString(mContext, PreferencesUtils.CoziPreference.SERVICES_OVERRIDE, "");
				PreferencesUtils.putString(mContext, PreferencesUtils.CoziPreference.SECURE_SERVICES_OVERRIDE, "");
				PreferencesUtils.putString(mContext, PreferencesUtils.CoziPreference.SUBSCRIPTION_SERVICES_OVERRIDE, "");
				PreferencesUtils.putString(mContext, PreferencesUtils.CoziPreference.PHOTO_UPLOAD_OVERRIDE, "");
				Credentials creds = ActivityUtils.ACCOUNT_FACADE.authenticate(mContext, RestCaller.REST_CALLER, params[0], params[1]);

				if (creds != null)
				{
					return creds;
				}
				else
				{
					LogUtils.d(getApplicationContext(), LOG_TAG, "Attempted credentials did not work");
				}
			}
			catch (IOException e)
			{
				LogUtils.d(getApplicationContext(), LOG_TAG, "Attempted credentials failed for some other reason.", e);
			}
			// A null result and an IOException both end here, so onPostExecute can't tell them
			// apart and shows the original signup error either way.
			return null;
		}

		@Override
		protected void onPostExecute(Credentials result)
		{
			if (result == null)
			{
				// If there was a problem authenticating with this email/password combination, show the original update error
				// we got from the signup call.
				showErrorDialog(mOriginalUpdateError);
			}
			else
			{
				authSuccess();
			}
		}
	}

	@Override
	public void dataUpdated(ResourceState.CoziDataType type, Intent intent)
	{
		super.dataUpdated(type, intent);
		// A non-null signup error means the create failed; null means it succeeded.
		UpdateError error = ActivityUtils.ACCOUNT_FACADE.getSignupError(this);

		if (error != null)
		{
			// A duplicate email may belong to a user who already has an account with this
			// password, so a login is tried before any error is shown.
			if ((error.getErrorMsg() != null && error.getErrorMsg().contains("DuplicateEmailException")))
			{
				new AuthenticateTask(this, error).execute(mSignUp.getAdult1Email(), mSignUp.getPassword());
			}
			else
			{
				showErrorDialog(error);
			}
		}
		else
		{
			// On success the stored signup is cleared and the result set to OK before leaving the
			// screen.
			AnalyticsUtils.AppsFlyerEvent(getApplicationContext(), "af_complete_registration");
			ActivityUtils.ACCOUNT_FACADE.clearSignup(this);

			setResult(RESULT_OK);

			String cobrand = mSignUp.mAccount.mCobrand;
			final String referrerString = PreferencesUtils.getString(this, PreferencesUtils.CoziPreference.ANALYTICS_INSTALL_REFERRER, null);
			if (referrerString != null)
			{
				// Builds parallel key and value arrays from the referrer properties, with one
				// extra last slot for the cobrand. For example, two properties give arrays of
				// length three, with index 2 holding "Account Cobrand" and the cobrand.
				Map<String, String> ap = InstallReferrerBroadcastReceiver.getReferrerProperties(referrerString);
				if(ap.size() > 0)
				{
					Set<String> apkeys = ap.keySet();
					String[] keysArray = new String[apkeys.size() + 1];
					String[] valuesArray = new String[apkeys.size() + 1];

					int index = 0;
					for (String s : apkeys)
					{
						keysArray[index] = s;
						valuesArray[index] = ap.get(keysArray[index]);
						index++;
					}

					keysArray[keysArray.length - 1] = "Account Cobrand";
					valuesArray[valuesArray.length - 1] = cobrand;
				}
			}

			// Opens the calendar with showFamilySetup and a true flag keyed by this class name,
			// then finishes so that going back does not return to the form.
			Intent intentViewCalendarSetup = new Intent(this, CalendarActivity.class);
			intentViewCalendarSetup.putExtra("showFamilySetup", true);
			intentViewCalendarSetup.putExtra(SignUp.class.getName(), true);
			final Intent mainMenu = intentViewCalendarSetup;

			startActivity(mainMenu);
			finish();
		}
	}

	/**
	 * Empty before and during hooks, so that each field watcher only needs to implement
	 * afterTextChanged.
	 */
	private abstract class SignUpTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}

	/**
	 * Runs once in onCreate and after each field change. The button stays disabled until
	 * fieldChanged returns true.
	 */
	private void updateConfirmState()
	{
		View confirm = findViewById(R.id.btn_signup);

		if (confirm != null)
		{
			confirm.setEnabled(fieldChanged());
		}
	}

	/**
	 * True only when the model exists and name, email and password are all non-empty. For example,
	 * a filled name and email with an empty password give false. It checks presence only; length
	 * and format are checked when the button is pressed.
	 */
	private boolean fieldChanged()
	{
		return (mSignUp != null && !StringUtils.isNullOrEmpty(mSignUp.getAdult1Email()) &&
				!StringUtils.isNullOrEmpty(mSignUp.getPassword()) &&
				!StringUtils.isNullOrEmpty(mSignUp.getAdult1Name()));
	}

	/**
	 * The title always starts as the generic signup error. Only bad-email and duplicate-email
	 * errors get their own message; any other error shows the error message as reported.
	 */
	private void showErrorDialog(UpdateError error)
	{
		int cause =	DIALOG_ERROR;
		mErrorTitle = getString(R.string.message_error_sign_up);
		// error must be non-null. Both callers pass one: dataUpdated after its null check, and
		// AuthenticateTask with the error dataUpdated gave it.
		mErrorMsg = error.getErrorMsg();

		if ((error.getErrorMsg() != null && error.getErrorMsg().contains("BadEmailException")))
		{
			cause = DIALOG_ERROR;
			mErrorMsg = getString(R.string.message_bad_email);
			mErrorTitle = getString(R.string.message_error_sign_up);
		}
		else if ((error.getErrorMsg() != null && error.getErrorMsg().contains("DuplicateEmailException")))
		{
			cause = DIALOG_DUP_EMAIL;
			mErrorMsg = getString(R.string.message_signup_duplicate_email);
			mErrorTitle = getString(R.string.message_signup_duplicate_email_title);
		}

		showDialog(cause);

		// After the dialog is shown, the overlay is hidden and reloading stops so the form can be
		// edited again, and the stored signup result is cleared.
		View list = findViewById(R.id.hide_list);
		if (list != null)
		{
			list.setVisibility(View.GONE);
		}
		setReloading(false);
		ActivityUtils.ACCOUNT_FACADE.clearSignup(SignUp.this);
	}
}
