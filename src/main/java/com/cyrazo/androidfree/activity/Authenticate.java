/*
 * Presents a sign-in screen that collects a username and password and checks them on a background
 * AsyncTask. On success it hands off to LoadingActivity, passing along the class_to_start extra
 * from the launching intent. onCreate picks one of two layouts by network state. The online layout
 * wires the login button, password masking, and the sign-up and reset links; when the checked
 * package is debuggable it also shows two spinners, one that fills in canned accounts and one that
 * picks a set of service hosts. authenticate locks the form and starts AuthenticateTask, which
 * writes or blanks the host override preferences, calls the account facade, then routes to success
 * or failure on the UI thread. mCurrentError, the field text and mServicesPosition survive
 * recreation through onSaveInstanceState.
 */
package com.cyrazo.androidfree.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState.CoziDataType;
import com.cyrazo.androidfree.data.AccountFacade.Credentials;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.CoziIOUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.PreferencesUtils.CoziPreference;
import com.cyrazo.androidfree.util.StringUtils;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Sign-in activity that finishes with RESULT_OK after a successful login, or with RESULT_CANCELED
 * when dismissed from the offline screen.
 */
public class Authenticate extends CoziBaseActivity {

	/**
	 * Keys shared by the saved-instance bundle and the intent extras; goToSignUp also puts
	 * USERNAME_KEY and PASSWORD_KEY on the SignUp intent.
	 */
	public static final String CURRENT_ERROR_KEY = "currentError";
	public static final String USERNAME_KEY = "username";
	public static final String PASSWORD_KEY = "password";

	/**
	 * Bundle key for the services spinner index, restored in onCreate and applied only after the
	 * spinner's adapter is set.
	 */
	public static final String CURENT_SERVICES_POSITION = "currentServicesPosition";

	protected static final String SHARED_PREFERENCES_FILE = "auth";

	private static final String LOG_TAG = "Authenticate";

	/**
	 * The first entry has an empty email, so selecting it, including the automatic selection when
	 * the adapter is attached, starts no login. Each other entry has both an email and a password,
	 * so picking it fills the form and signs in at once.
	 */
	private static final CannedAccount[] CANNED_ACCOUNTS = { new CannedAccount("Select canned account", ""),
			new CannedAccount("Cozi, Free", "qatestfree1@mail.example"),
			new CannedAccount("TMO, Free", "qatestfree2@mail.example"),
			new CannedAccount("USM, Free", "qatestfree3@mail.example"),
			new CannedAccount("Cozi, Grandfathered", "qatestgrandfathered1@mail.example"),
			new CannedAccount("Cozi, Gold", "qatestcomp1@mail.example"),
			new CannedAccount("TMO, Plus", "qatest3pg99@mail.example"),
			new CannedAccount("Cozi, IAP", "qatestiap52@mail.example"), new CannedAccount("Cozi, Free w/1 time purchases", "Qatest1timepayment@mail.example"),
			new CannedAccount("Partner, Free", "tester.nine+9@mail.example"), new CannedAccount("Tester A's test account, Free", "tester.a@company.example"), new CannedAccount("Tester B's test account, Free", "tester.b@company.example"), new CannedAccount("Ad ops account, Free", "adops@company.example", "PASSWORD_PLACEHOLDER"),
			new CannedAccount("Other Ad ops account, Free", "testads@mail.example", "PASSWORD_PLACEHOLDER"), new CannedAccount("Dinner Decider 1", "Qatestdinnerdecider1@mail.example", "PASSWORD_PLACEHOLDER"),
			new CannedAccount("Dinner Decider 2", "Qatestdinnerdecider2@mail.example", "PASSWORD_PLACEHOLDER"),
			new CannedAccount("iCal test account, Cozi, Free", "QatestiCAL1@mail.example"), new CannedAccount("Tester C's test account, Fake Gold", "tester.c@mail.example"),
			new CannedAccount("Tester C's latest empty account, Free", "tester.c+150@mail.example"), new CannedAccount("Tester D's Gold", "gold1@tester-d.company.example", "PASSWORD_PLACEHOLDER"),
			new CannedAccount("Tester D's Ex-Gold", "gold2@tester-d.company.example", "PASSWORD_PLACEHOLDER"), new CannedAccount("Tester D's Free", "tester.d94@mail.example", "PASSWORD_PLACEHOLDER"),
			new CannedAccount("Tester D's IUE", "free11@tester-d.company.example", "PASSWORD_PLACEHOLDER") };

	/**
	 * The first entry passes an empty host, so all its getters return null. Choosing it makes
	 * AuthenticateTask blank the overrides instead of writing them.
	 */
	private static final CannedService[] CANNED_SERVICES = { new CannedService("Select services", "", null), new CannedService("prod.wsh", "https://rest.service.example/", "https://rest.service.example"),
			new CannedService("prod.wsh.test (tannhauser)", "http://rest.service.example:2080/", "https://rest.service.example:2443/"),
			new CannedService("prod.wsh.test.mobile (lb2)", "https://rest-test.service.example/", "https://rest-test.service.example/"),
			new CannedService("integration.wsh", "https://integration-rest.service.example/", "https://integration-rest.service.example/"),
			new CannedService("dev-one", "http://devbox-one.corp.example:7007/", "http://devbox-one.corp.example:7007/"),
			new CannedService("dev-two", "http://devbox-two.corp.example:7007/", "http://devbox-two.corp.example:7007/"), };

	/**
	 * String resource id of the message currently shown, or 0 when none; saved across recreation
	 * so the same error is shown again.
	 */
	private int mCurrentError = 0;
	/**
	 * True when the offline layout is in use; onSaveInstanceState then saves nothing of its own.
	 */
	private boolean mOffline = false;
	/**
	 * Handed to LoadingActivity on success; stays null when the launching intent has no extras.
	 */
	private Class<?> mClassToStart = null;

	/**
	 * Set by the services spinner listener on the UI thread and read by AuthenticateTask on its
	 * background thread.
	 */
	private CannedService mSelectedServices = null;
	/**
	 * -1 means there is no index to restore; otherwise it holds the spinner index saved in
	 * onSaveInstanceState.
	 */
	private int mServicesPosition = -1;

	private boolean mIsTest = false;

	/**
	 * Takes a View so it can be bound as a click handler; clears only the text, not the error
	 * message.
	 */
	public void cancelUsername(View v) {
		((EditText) findViewById(R.id.username)).setText("");
	}

	public void cancelPassword(View v) {
		((EditText) findViewById(R.id.password)).setText("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init cobrand before we do anything
		ActivityUtils.getSignupCobrand(this);

		// Filled from the intent extras first; a missing username then falls back to the device
		// accounts below.
		String username = null, password = null;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mClassToStart = (Class<?>) extras.getSerializable("class_to_start");
			username = extras.getString(USERNAME_KEY);
			password = extras.getString(PASSWORD_KEY);
		}

		// Takes the first account, in AccountManager order, whose name matches the email pattern.
		// Accounts with non-email names are skipped, and if none match, username stays null and
		// the field keeps its layout text.
		if (StringUtils.isNullOrEmpty(username)) {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(this).getAccounts();
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					username = account.name;
					break;
				}
			}
		}

		// Check to see if the device has network access
		if (CoziIOUtils.isConnected(this)) {
			setContentView(R.layout.authenticate, R.layout.authenticate_content);
			// With credentials already stored, the login button is never wired and success()
			// finishes the activity right away, yet the remaining setup below still runs on the
			// finishing activity.
			if (ActivityUtils.ACCOUNT_FACADE.getCredentials(this) != null) {
				success(); // We're already authenticated
			} else {
				Button login = (Button) findViewById(R.id.login);

				login.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						authenticate();
					}
				});
			}

			EditText passwordEditText = ((EditText) findViewById(R.id.password));
			passwordEditText.setTypeface(Typeface.DEFAULT);
			PasswordTransformationMethod obfuscator = new PasswordTransformationMethod();
			passwordEditText.setTransformationMethod(obfuscator);

			// On recreation the saved bundle wins over the extras and the account lookup. A
			// nonzero saved error is shown again through failure, which leaves the password in
			// place.
			if (savedInstanceState != null) {
				mCurrentError = savedInstanceState.getInt(CURRENT_ERROR_KEY);
				if (mCurrentError != 0) {
					failure(mCurrentError, false);
				}
				if (savedInstanceState.getString(USERNAME_KEY) != null) {
					((EditText) findViewById(R.id.username)).setText(savedInstanceState.getString(USERNAME_KEY));
				}
				if (savedInstanceState.getString(PASSWORD_KEY) != null) {
					((EditText) findViewById(R.id.password)).setText(savedInstanceState.getString(PASSWORD_KEY));
				}

				// Only stored here; it is applied to the services spinner further down, once its
				// adapter exists.
				mServicesPosition = savedInstanceState.getInt(CURENT_SERVICES_POSITION);
			} else {
				// First launch: prefill from the extras or the matched device account; empty
				// values leave the fields untouched.
				if (!StringUtils.isNullOrEmpty(username)) {
					((EditText) findViewById(R.id.username)).setText(username);
				}
				if (!StringUtils.isNullOrEmpty(password)) {
					((EditText) findViewById(R.id.password)).setText(password);
				}
			}

			ActivityUtils.setupCancelTextButton(this, R.id.cancel_username, R.id.username);
			ActivityUtils.setupCancelTextButton(this, R.id.cancel_password, R.id.password);

			// Link to sign up
			ColorStateList colors = ActivityUtils.decoratePartOfStringWithLink(this, R.string.label_dont_have_account, R.string.sign_up, R.id.dont_have_account, new Runnable() {
				@Override
				public void run() {
					goToSignUp();
				}
			});

			// Link to the mobile reset password web site
			final TextView link = (TextView) findViewById(R.id.forgot_password);
			link.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the reset page in whatever app handles ACTION_VIEW for this URI, then
					// records the analytics event.
					Uri uri = Uri.parse("https://www.service.example/mobile-password-reset");
					Authenticate.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					AnalyticsUtils.trackEvent(Authenticate.this, "Sign In Forgot Password");
				}
			});
			// The forgot-password link takes the default color that the sign-up link decoration
			// returned, so both links look the same.
			link.setTextColor(colors.getDefaultColor());

			// In a debuggable build, let the tester pick canned accounts and
			// services from dropdowns
			try {
				// The debuggable flag is read from the package named here. If that package is not
				// found, the catch skips both spinners entirely and login works as normal.
				PackageInfo packageInfo = getPackageManager().getPackageInfo("com.cyrazo.androidfree", PackageManager.GET_META_DATA);
				if (0 != (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
					Spinner accountSpinner = (Spinner) findViewById(R.id.canned_user_accounts);
					// Null checks let a layout without the spinner pass through; each spinner is
					// wired on its own.
					if (null != accountSpinner) {
						accountSpinner.setVisibility(View.VISIBLE);
						ArrayAdapter<CannedAccount> adapter = new ArrayAdapter<CannedAccount>(this, android.R.layout.simple_spinner_item, CANNED_ACCOUNTS);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						accountSpinner.setAdapter(adapter);
						accountSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
							// An entry with both email and password fills the form and calls
							// authenticate at once; the header entry, whose email is empty, does
							// nothing.
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								CannedAccount account = (CannedAccount) parent.getItemAtPosition(position);
								if (!StringUtils.isNullOrEmpty(account.getEmail()) && !StringUtils.isNullOrEmpty(account.getPassword())) {
									((EditText) findViewById(R.id.username)).setText(account.getEmail());
									((EditText) findViewById(R.id.password)).setText(account.getPassword());
									authenticate();
								}
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
					Spinner servicesSpinner = (Spinner) findViewById(R.id.services_selector);
					if (null != servicesSpinner) {
						servicesSpinner.setVisibility(View.VISIBLE);
						ArrayAdapter<CannedService> adapter = new ArrayAdapter<CannedService>(this, android.R.layout.simple_spinner_item, CANNED_SERVICES);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						servicesSpinner.setAdapter(adapter);
						servicesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// Only records the choice; the hosts take effect at the next
								// login, when AuthenticateTask writes them to preferences.
								mSelectedServices = (CannedService) parent.getItemAtPosition(position);
								mServicesPosition = position;
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						// Cleared after wiring so the choice is set only by the listener.
						// setSelection restores a saved index, e.g. 3, and the selection callback
						// then sets mSelectedServices to that entry.
						mSelectedServices = null;
						if (-1 != mServicesPosition) {
							servicesSpinner.setSelection(mServicesPosition);
						}
					}
				}
			} catch (NameNotFoundException e1) {
				// Do nothing
			}

			mOffline = false;

		} else {
			// Offline: a separate layout whose OK button cancels and closes the activity; this
			// screen offers no login.
			setContentView(R.layout.authenticate, R.layout.authenticate_offline_content);
			mOffline = true;

			Button okButton = (Button) findViewById(R.id.alert_ok);
			okButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Authenticate.this.setResult(RESULT_CANCELED);
					Authenticate.this.finish();

				}
			});

		}

		// Runs for both layouts, after the online or offline content is in place.
		setupActionBar(-1, ActionBarManager.ActionBarType.TITLE_ONLY);
		setActionBarTitle(getString(R.string.header_authenticate), false);
		AnalyticsUtils.trackEvent(this, "Sign In View");
	}

	@Override
	public void onResume() {
		// Finishes, without setting a result of its own, whenever ActivityUtils reports the user
		// as authenticated; success sets RESULT_OK before its own finish.
		super.onResume();

		if (ActivityUtils.isAuthenticated(this, RestCaller.REST_CALLER)) {
			finish();
		}
	}

	/**
	 * Passes the trimmed, non-empty field values to SignUp, then finishes, so this screen is
	 * removed from the back stack.
	 */
	private void goToSignUp() {
		Intent intent = new Intent(this, SignUp.class);

		// Save the entered user name and password for initialization
		// of the sign up page
		String username = ((EditText) findViewById(R.id.username)).getText().toString().trim();
		if (!StringUtils.isNullOrEmpty(username)) {
			intent.putExtra(USERNAME_KEY, username);
		}
		String password = ((EditText) findViewById(R.id.password)).getText().toString().trim();
		if (!StringUtils.isNullOrEmpty(password)) {
			intent.putExtra(PASSWORD_KEY, password);
		}

		startActivity(intent);
		finish();
	}

	@Override
	protected void verifyAuthentication() {
		// Intentionally empty: this activity doesn't verify the user because it
		// is intended to go into the user credential validation
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Skipped offline, since that branch never sets up the form fields. Values are trimmed, so
		// leading or trailing spaces are lost on recreation.
		if (!mOffline) {
			outState.putInt(CURRENT_ERROR_KEY, mCurrentError);
			outState.putString(USERNAME_KEY, ((EditText) findViewById(R.id.username)).getText().toString().trim());
			outState.putString(PASSWORD_KEY, ((EditText) findViewById(R.id.password)).getText().toString().trim());
			outState.putInt(CURENT_SERVICES_POSITION, mServicesPosition);
		}
	}

	private void authenticate() {
		String username = ((EditText) findViewById(R.id.username)).getText().toString().trim();
		String password = ((EditText) findViewById(R.id.password)).getText().toString().trim();

		if (!StringUtils.isNullOrEmpty(username) && !StringUtils.isNullOrEmpty(password)) {
			// kill our alert, if it is there
			findViewById(R.id.authenticate_error).setVisibility(View.GONE);

			// Cleared now, so a recreation during the request does not bring back the previous
			// error.
			mCurrentError = 0;

			// The progress area stays visible and login stays disabled until onPostExecute
			// reverses this, so a second tap cannot start a parallel task.
			findViewById(R.id.progress_area).setVisibility(View.VISIBLE);
			findViewById(R.id.forgot_password).setVisibility(View.GONE);
			((Button) findViewById(R.id.login)).setEnabled(false);

			// Disable the fields while authenticating so that there isn't any
			// classic android race conditions.
			View userView = findViewById(R.id.username);
			View passwordView = findViewById(R.id.password);
			userView.setEnabled(false);
			passwordView.setEnabled(false);
			// Toggle visibility so the disabled fields get redrawn
			userView.setVisibility(View.INVISIBLE);
			passwordView.setVisibility(View.INVISIBLE);
			userView.setVisibility(View.VISIBLE);
			passwordView.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// hide keyboard
			imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);

			(new AuthenticateTask(this)).execute(username, password);

		} else {
			failure(R.string.message_authenticate_missing, false);
		}
	}

	// For unit tests: skips starting the loading activity on success
	protected void setIsTest(boolean isTest) {
		mIsTest = isTest;
	}

	/**
	 * Entry in the canned accounts spinner; ArrayAdapter displays each one through toString.
	 */
	private static class CannedAccount {
		private String description;
		private String email;
		private String password;

		private CannedAccount(String description, String email, String password) {
			this.description = description;
			this.email = email;
			this.password = password;
		}

		/**
		 * The two-argument form supplies a non-empty default password, so each such entry passes
		 * the spinner listener's check and triggers a login.
		 */
		private CannedAccount(String description, String email) {
			this.description = description;
			this.email = email;
			this.password = "PASSWORD_PLACEHOLDER";
		}

		@Override
		public String toString() {
			// Header entries with an empty email show only the description; others append the
			// email in parentheses.
			return StringUtils.isNullOrEmpty(email) ? description : (description + " (" + email + ")");
		}

		public String getEmail() {
			return email;
		}

		public String getPassword() {
			return password;
		}
	}

	/**
	 * Set of four service base URLs derived from one host string; all its getters return null for
	 * an entry built with an empty host.
	 */
	private static class CannedService {
		private String mDescription;
		private String mServicesHost;
		private String mSubscriptionServicesHost;
		private String mSecureServicesHost;
		private String mMealsServicesHost;

		protected static final String URL_PREFIX = "http://";
		protected static final String URL_PREFIX_SECURE = "https://";
		protected static final String URL_SUFFIX = "/";

		/**
		 * Every entry with a non-empty host uses this same meals host, whatever its other hosts
		 * are.
		 */
		protected static final String DEFAULT_MEALS_HOST = "http://meals.central.service.example:2080/meals-api/";

		private String decorateUrl(String baseUrl) {
			StringBuilder sb = new StringBuilder();
			if (!(baseUrl.startsWith(URL_PREFIX) || baseUrl.startsWith(URL_PREFIX_SECURE))) {
				sb.append(URL_PREFIX);
			}
			sb.append(baseUrl);
			if (!baseUrl.endsWith(URL_SUFFIX)) {
				sb.append(URL_SUFFIX);
			}
			return sb.toString();
		}

		/**
		 * The subscription host is the main host forced to plain http, and a null secure host
		 * falls back to the main host. The description is always kept so toString has a label.
		 */
		private CannedService(String description, String servicesHost, String secureServicesHost) {
			mDescription = description;
			if (!StringUtils.isNullOrEmpty(servicesHost)) {
				mServicesHost = decorateUrl(servicesHost);

				if (mServicesHost.startsWith(URL_PREFIX_SECURE)) {
					mSubscriptionServicesHost = URL_PREFIX + mServicesHost.substring(URL_PREFIX_SECURE.length());
				} else {
					mSubscriptionServicesHost = mServicesHost;
				}

				if (secureServicesHost != null) {
					mSecureServicesHost = decorateUrl(secureServicesHost);
				} else {
					mSecureServicesHost = mServicesHost;
				}

				mMealsServicesHost = DEFAULT_MEALS_HOST;
			}
		}

		@Override
		public String toString() {
			return StringUtils.isNullOrEmpty(mServicesHost) ? mDescription : (mDescription + " (" + mServicesHost + ")");
		}

		public String getServicesHost() {
			return mServicesHost;
		}

		public String getSecureServicesHost() {
			return mSecureServicesHost;
		}

		public String getSubscriptionServicesHost() {
			return mSubscriptionServicesHost;
		}

		public String getMealsServicesHost() {
			return mMealsServicesHost;
		}
	}

	/**
	 * The result is set before finish so the caller receives RESULT_OK. LoadingActivity gets
	 * mClassToStart, which may be null. This also runs from onCreate when credentials already
	 * exist.
	 */
	private void success() {
		setResult(RESULT_OK);
		findViewById(R.id.authenticate_error).setVisibility(View.GONE);

		ActivityUtils.notifyWidgets(this);

		if (!mIsTest) {
			Intent intent = new Intent(this, LoadingActivity.class);
			intent.putExtra("class_to_start", mClassToStart);
			startActivity(intent);
		}

		finish();
	}

	/**
	 * Records the message so onSaveInstanceState can restore it. When clearPassword is true the
	 * password is erased and focused; otherwise focus moves to the username. Every call in this
	 * activity passes false.
	 */
	private void failure(int errorResourceId, boolean clearPassword) {
		mCurrentError = errorResourceId;

		if (clearPassword) {
			((EditText) findViewById(R.id.password)).setText(null);
			findViewById(R.id.password).requestFocus();

		} else {
			findViewById(R.id.username).requestFocus();
		}

		TextView error = (TextView) findViewById(R.id.authenticate_error);
		error.setVisibility(View.VISIBLE);
		error.setText(errorResourceId);
	}

	/**
	 * Inner class, so it reads mSelectedServices and calls back into the activity. errorCode is
	 * written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI thread
	 * after the background work finishes.
	 */
	private class AuthenticateTask extends AsyncTask<String, Integer, Credentials> {
		private Context context = null;
		private int errorCode = 0;

		private AuthenticateTask(Context c) {
			context = c;
		}

		@Override
		protected Credentials doInBackground(String... params) {
			try {

				// Re-create the rest caller, since the urls might have changed
				RestCaller.recreateRestCaller();

				// Either writes all four override hosts from the selected entry or blanks all
				// four, so an override left by an earlier login is cleared when no service entry
				// with a host is selected.
				if ((null != mSelectedServices) && !StringUtils.isNullOrEmpty(mSelectedServices.getServicesHost())) {
					PreferencesUtils.putString(Authenticate.this, CoziPreference.SERVICES_OVERRIDE, mSelectedServices.getServicesHost());
					PreferencesUtils.putString(Authenticate.this, CoziPreference.SECURE_SERVICES_OVERRIDE, mSelectedServices.getSecureServicesHost());
					PreferencesUtils.putString(Authenticate.this, CoziPreference.SUBSCRIPTION_SERVICES_OVERRIDE, mSelectedServices.getSubscriptionServicesHost());
					PreferencesUtils.putString(Authenticate.this, CoziPreference.MEALS_SERVICES_OVERRIDE, mSelectedServices.getMealsServicesHost());

				} else {
					PreferencesUtils.putString(Authenticate.this, CoziPreference.SERVICES_OVERRIDE, "");
					PreferencesUtils.putString(Authenticate.this, CoziPreference.SECURE_SERVICES_OVERRIDE, "");
					PreferencesUtils.putString(Authenticate.this, CoziPreference.SUBSCRIPTION_SERVICES_OVERRIDE, "");
					PreferencesUtils.putString(Authenticate.this, CoziPreference.MEALS_SERVICES_OVERRIDE, "");
				}

				// A null result without an exception gets the generic authenticate error, while an
				// IOException gets the network error message instead.
				Credentials cred = ActivityUtils.ACCOUNT_FACADE.authenticate(context, RestCaller.REST_CALLER, params[0], params[1]);
				if (cred == null) {
					errorCode = R.string.message_authenticate_error;
					return null;
				} else {
					return cred;
				}
			} catch (IOException e) {
				LogUtils.d(getApplicationContext(), LOG_TAG, "User was unable to authenticate", e);
				errorCode = R.string.message_network_error;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Credentials result) {
			// Fields are re-enabled on both paths; on the success path the activity is already
			// finishing.
			findViewById(R.id.username).setEnabled(true);
			findViewById(R.id.password).setEnabled(true);
			if (result == null) {
				Authenticate.this.failure(errorCode, false);
			} else {
				Authenticate.this.success();
			}

			// Runs after success and after failure alike, so the form is usable again whenever
			// failure leaves it on screen.
			findViewById(R.id.progress_area).setVisibility(View.GONE);
			findViewById(R.id.forgot_password).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.login)).setEnabled(true);
		}
	}

	@Override
	protected void updateErrorDialogDismissed() {
		// nothing to do here

	}

	/**
	 * Returns no data types, so this screen requests no cached data.
	 */
	@Override
	public CoziDataType[] getDataTypes() {
		return null;
	}

	@Override
	public void checkForErrors() {

	}

	@Override
	public void dataUpdated() {

	}

	/**
	 * Only the login button receives cobrand styling.
	 */
	@Override
	protected int[] getButtonsToCobrand() {
		return new int[] { R.id.login };
	}
}
