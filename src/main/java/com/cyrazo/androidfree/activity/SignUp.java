/*
 * Runs the account sign-up screen, collecting a first name, email and password into one
 * HouseholdSignup model that each field's text watcher updates as the user types. The model is
 * filled from saved state or, on a fresh start, from intent extras, device accounts, the profile
 * name and the default time zone. Confirm checks the password, then the email shape, then hands
 * the email to MailCheck, whose success callback starts asynchronous account creation. The outcome
 * arrives later in dataUpdated: success leads on to the next screens, a duplicate-email error
 * first tries signing in with the same credentials, and any other error shows a dialog. The error
 * title and message fields are shared by validation, showErrorDialog, onPrepareDialog and the
 * saved instance state.
 */
package com.cyrazo.androidfree.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import android.widget.EditText;
import android.widget.TextView;

import com.apsalar.sdk.Apsalar;
import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.AccountFacade;
import com.cyrazo.androidfree.data.ContactsProvider;
import com.cyrazo.androidfree.data.UpdateError;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.model.HouseholdSignup;
import com.cyrazo.androidfree.receiver.InstallReferrerBroadcastReceiver;
import com.cyrazo.androidfree.today.CoziTodayListView;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AdvertisingUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.MailCheck;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.widget.CoziAlertDialog;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class SignUp extends CoziBaseActivity {
    private static final String LOG_TAG = "SignUp";
    /**
     * Dialog id handled by both onCreateDialog and onPrepareDialog below.
     */
    private static final int DIALOG_ERROR = 203;

    /**
     * Keys for the saved instance state bundle; setupData reads back what onSaveInstanceState
     * writes.
     */
    private static final String KEY_SIGN_UP_DATA = "signUp";
    private static final String KEY_ERROR_TITLE = "errorTitle";
    private static final String KEY_ERROR_MSG = "errorMsg";

    /**
     * Extra keys this activity both reads in setupData and sends in goToAuthenticate, so email and
     * password can travel between the two screens.
     */
    public static final String PASSWORD_KEY = "password";
    public static final String USERNAME_KEY = "username";

    /**
     * Request code for the settings screen started at the end of a successful sign-up.
     */
    private static final int ACTIVITY_SETTINGS = 4;
    
    /**
     * Single model behind the form; the text watchers write into it, and validation and account
     * creation read from it.
     */
    private HouseholdSignup mSignUp;
    private MailCheck mMailCheck;

    /**
     * onPrepareDialog reads these, so they must be set before a dialog is shown; the message is
     * saved only when the title is non-null.
     */
    private String mErrorMsg;
    private String mErrorTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupData looks up the EditTexts, so the views must exist first; updateConfirmState runs
        // last so the button reflects any prefilled fields.
        setupViews();
        setupActionBar(-1, ActionBarManager.ActionBarType.TITLE_ONLY);
        setupData(savedInstanceState);
        updateConfirmState();

		// Was this the first run or not?
		SharedPreferences sp = getSharedPreferences(PreferencesUtils.CoziPreferenceFile.SIGNUP.getFileName(), MODE_PRIVATE);
		// Defaults to true, so only the very first launch reports true; the flag is then written
		// false below.
		boolean firstRun = sp.getBoolean(PreferencesUtils.CoziPreference.SIGNUP_FIRST_RUN.getPreferenceKey(), true);

		// Store off that we've run the first time
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(PreferencesUtils.CoziPreference.SIGNUP_FIRST_RUN.getPreferenceKey(), false);
		// commit writes synchronously, so the flag is stored before the analytics event is sent.
		edit.commit();

        AnalyticsUtils.trackEvent(this, "Sign Up Shown",
        		new String[] { "First Run" }, new String[] { String.valueOf(firstRun) });
    }

    @Override
    protected void verifyAuthentication() {
        // Don't care about authentication when you are on this screen.
        // Just show the screen.
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSignUp != null) {
            // The model is saved as JSON and rebuilt with the JSON constructor in setupData.
            outState.putString(KEY_SIGN_UP_DATA, mSignUp.getJSONString());
        }
        
    	if (mErrorTitle != null) {
        	outState.putString(KEY_ERROR_TITLE, mErrorTitle);
        	outState.putString(KEY_ERROR_MSG, mErrorMsg);
    	}
    }

    /**
     * Passes email and password along only when they are non-empty, then finishes so the sign-up
     * screen leaves the back stack.
     */
    private void goToAuthenticate() {
        final Intent i = new Intent(this, Authenticate.class);
        if (!StringUtils.isNullOrEmpty(mSignUp.getAdult1Email())) {
            i.putExtra(USERNAME_KEY, mSignUp.getAdult1Email());
        }
        if (!StringUtils.isNullOrEmpty(mSignUp.getPassword())) {
            i.putExtra(PASSWORD_KEY, mSignUp.getPassword());
        }
        startActivity(i);
        finish();
    }

    private void setupViews() {
    	setContentView(R.layout.sign_up, R.layout.sign_up_content, R.layout.sign_up_toolbar);
    	
      	setupTitleBar();

      	ActivityUtils.setupCancelTextButton(this, R.id.cancel_first_name, R.id.edit_first_name);
      	ActivityUtils.setupCancelTextButton(this, R.id.cancel_email, R.id.edit_email);
      	ActivityUtils.setupCancelTextButton(this, R.id.cancel_password, R.id.edit_password);
    }
    
    /**
     * Only starts validation; every later step runs through isValidPassword, isValidEmail and the
     * MailCheck callbacks.
     */
    public void buttonConfirm(View v) {
    	saveSignUp();
    }
    
    /**
     * Clearing a field fires its text watcher, which empties the model value and disables confirm.
     */
    public void cancelFirstName(View v) {
    	EditText editText = (EditText) findViewById(R.id.edit_first_name);
    	editText.setText("");
    }
    
    public void cancelEmail(View v) {
    	EditText editText = (EditText) findViewById(R.id.edit_email);
    	editText.setText("");
    }
    
    public void cancelPassword(View v) {
    	EditText editText = (EditText) findViewById(R.id.edit_password);
    	editText.setText("");
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_ERROR:
            // The title set here is only a default; onPrepareDialog sets message and title before
            // each show.
            dialog = new CoziAlertDialog(this);
            ((CoziAlertDialog) dialog).setTitle(R.string.message_error_sign_up);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every show, so the dialog always reflects the latest mErrorMsg; the title is
        // replaced only when mErrorTitle is non-empty.
        switch (id) {
        case DIALOG_ERROR:
            ((CoziAlertDialog) dialog).setMessage(mErrorMsg);
            if (!StringUtils.isNullOrEmpty(mErrorTitle)) {
                ((CoziAlertDialog) dialog).setTitle(mErrorTitle);
            }
            break;
        // Id 108 is built by the superclass but filled here the same way; showErrorDialog picks it
        // for duplicate-email errors.
        case 108:
            ((CoziAlertDialog) dialog).setMessage(mErrorMsg);
            if (!StringUtils.isNullOrEmpty(mErrorTitle)) {
                ((CoziAlertDialog) dialog).setTitle(mErrorTitle);
            }
            break;
        default:
            super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * Reached only through the MailCheck success runnable; createAccountAsynch returns nothing and
     * the outcome comes back through dataUpdated.
     */
    private void finishSaveSignUp() {
        // No response until call back
        ActivityUtils.ACCOUNT_FACADE.createAccountAsynch(this, mSignUp);

        View hideList = findViewById(R.id.hide_list);
        if (hideList != null) {
            hideList.setVisibility(View.VISIBLE);
            if (hideList != null) {
                // The listener returns true for every touch, so while hide_list is visible the
                // form beneath cannot be edited; showErrorDialog hides it again.
                hideList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        }
        // Paired with setReloading(false) in showErrorDialog once a failure comes back.
        setReloading(true);

        AnalyticsUtils.trackEvent(this, "Sign Up Done");
    }

    /**
     * The email is checked only when the password passes, so at most one error dialog appears per
     * tap; for example "abc" shows the short-password error and the email is never examined.
     */
    private void saveSignUp() {
        if (isValidPassword()) {
            isValidEmail();
        }
    }

    /**
     * Each branch leaves mSignUp non-null before the fields are filled and the watchers attached.
     */
    private void setupData(Bundle bundle) {
        final EditText firstNameText = (EditText) findViewById(R.id.edit_first_name);
        final EditText emailText = (EditText) findViewById(R.id.edit_email);
        final EditText passwordText = (EditText) findViewById(R.id.edit_password);

        if (bundle == null) {
            mSignUp = new HouseholdSignup();
            // Terms acceptance is forced true on both the fresh and restored paths.
            mSignUp.setAcceptTerms(true);
            mSignUp.setCobrand(ActivityUtils.getSignupCobrand(this));
            
            Bundle extras = getIntent().getExtras();
            // Extras are applied before getInformationFromDevice, which fills only blank values,
            // so an email passed in beats one found on the device.
            if (extras != null) {
                String username = extras.getString(USERNAME_KEY);
                String password = extras.getString(PASSWORD_KEY);
                if (!StringUtils.isNullOrEmpty(username)) {
                    mSignUp.setAdult1Email(username);
                }
                if (!StringUtils.isNullOrEmpty(password)) {
                    mSignUp.setPassword(password);
                }
            }
            getInformationFromDevice();

            // The time zone is set only when the default ID is in the supported list; otherwise
            // the model keeps its own value.
            String[] timezones = getResources().getStringArray(R.array.time_zone_ids);
            String userTimeZoneId = TimeZone.getDefault().getID();
            for (int i = 0; i < timezones.length; i++) {
                if (userTimeZoneId.equals(timezones[i])) {
                    mSignUp.setTimezone(userTimeZoneId);
                    break;
                }
            }
        } else {
        	String json = bundle.getString(KEY_SIGN_UP_DATA);
            mSignUp = new HouseholdSignup(json);
            // Set again after restoring, so it never depends on what the JSON held.
            mSignUp.setAcceptTerms(true);
            
        	mErrorTitle = bundle.getString(KEY_ERROR_TITLE);
            mErrorMsg = bundle.getString(KEY_ERROR_MSG);
        }

        // The text is set before any watcher is added, so these calls do not write back into the
        // model or update the button.
        firstNameText.setText(mSignUp.getAdult1Name());
        emailText.setText(mSignUp.getAdult1Email());
        passwordText.setText(mSignUp.getPassword());

        setFocusToFirstEmptyText();
        
        firstNameText.addTextChangedListener(new SignUpTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Values are trimmed before storing; typing "  Ann " stores "Ann" while the field
                // still shows the spaces.
                mSignUp.setAdult1Name(s.toString().trim());
                updateConfirmState();
            }
        });

        emailText.addTextChangedListener(new SignUpTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mSignUp.setAdult1Email(s.toString().trim());
		        updateConfirmState();
            }
        });

        passwordText.addTextChangedListener(new SignUpTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mSignUp.setPassword(s.toString().trim());
		        updateConfirmState();
            }
        });

        setActionBarTitle(getString(R.string.header_sign_up), false);

        // On a successful check the first runnable creates the account; a suggested replacement
        // email updates the model only, not the email EditText.
        mMailCheck = new MailCheck(this,
            new MailCheck.OnMailCheckResult(this,
                new Runnable() {
                    @Override
                    public void run() {
                        finishSaveSignUp();
                    }
                },
                new MailCheck.OnReplaceEmail() {
                    @Override
                    public void onReplaceEmail(String newEmail) {
                        mSignUp.setAdult1Email(newEmail);
                    }
                },
                null));

        // The sign-in link sends the current email and password on to the sign-in screen.
        ActivityUtils.decoratePartOfStringWithLink(this, R.string.label_welcome_2, R.string.sign_in, R.id.welcome_2, new Runnable() {
            @Override
            public void run() {
                goToAuthenticate();
            }
        });
        
        // LinkMovementMethod is needed for the clickable spans to receive taps.
        TextView terms = (TextView) findViewById(R.id.view_terms);
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(getString(R.string.message_agree_terms_1) + " ");
        
        ClickableSpan termClick = new ClickableSpan() {
		    public void onClick(View widget) {
		    	CoziWebView.showWebView(SignUp.this, "http://www.app-host.example/terms.htm", getResources().getString(R.string.header_terms));
		    }
		    // Keeps the default link styling but turns off the underline.
		    public void updateDrawState(TextPaint textPaint) {
		        super.updateDrawState(textPaint);
		        textPaint.setUnderlineText(false);
		    }
		};
		
		// Only parts 2 and 4 of the five agreement strings are clickable, each span covering its
		// whole string.
		SpannableString span1 = new SpannableString(getString(R.string.message_agree_terms_2));
		span1.setSpan(termClick, 0, span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.append(span1);
        
        spanBuilder.append(" " + getString(R.string.message_agree_terms_3) + " ");
        
        ClickableSpan privClick = new ClickableSpan() {
		    public void onClick(View widget) {
		    	CoziWebView.showWebView(SignUp.this, "http://www.app-host.example/privacy.htm", getResources().getString(R.string.header_privacy));
		    }
		    public void updateDrawState(TextPaint textPaint) {
		        super.updateDrawState(textPaint);
		        textPaint.setUnderlineText(false);
		    }
		};
		
        SpannableString span2 = new SpannableString(getString(R.string.message_agree_terms_4));
        span2.setSpan(privClick, 0, span2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.append(span2);
        
        spanBuilder.append(getString(R.string.message_agree_terms_5));
        
        terms.setText(spanBuilder);
    }
    
    /**
     * Takes the first device account whose name matches the email pattern, in the order
     * AccountManager returns them.
     */
    private void getInformationFromDevice() {
        if (StringUtils.isNullOrEmpty(mSignUp.getAdult1Email())) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(this).getAccounts();
            for (final Account account: accounts) {
                if(emailPattern.matcher(account.name).matches()) {
                    mSignUp.setAdult1Email(account.name);
                    break;
                }
            }
        }

        // Use the first word of the device profile name as the first name
        if (StringUtils.isNullOrEmpty(mSignUp.getAdult1Name())) {
            ContactsProvider contactsProvider = ContactsProvider.getInstance(this);
            String profileName = contactsProvider.getProfileName();
            if (!StringUtils.isNullOrEmpty(profileName)) {
                // Splits on single spaces and keeps the first piece, so "Mary Ann Smith" becomes
                // "Mary".
                String[] parts = profileName.split(" ");
                mSignUp.setAdult1Name(parts[0]);
            }
        }
    }

    /**
     * Focuses the first empty field in the order name, email, password; when all three are filled,
     * no focus is requested.
     */
    private void setFocusToFirstEmptyText() {
        if (StringUtils.isNullOrEmpty(mSignUp.getAdult1Name())) {
            ((EditText) findViewById(R.id.edit_first_name)).requestFocus();
            return;
        }
        if (StringUtils.isNullOrEmpty(mSignUp.getAdult1Email())) {
            ((EditText) findViewById(R.id.edit_email)).requestFocus();
            return;
        }
        if (StringUtils.isNullOrEmpty(mSignUp.getPassword())) {
            ((EditText) findViewById(R.id.edit_password)).requestFocus();
            return;
        }
    }

    private boolean isValidPassword() {
        // At least six characters after the watcher's trim; "abcde" fails, and surrounding spaces
        // do not count.
        if (mSignUp.getPassword() == null || mSignUp.getPassword().length() < 6) {
            mErrorMsg = getString(R.string.message_password_too_short);
            mErrorTitle = getString(R.string.message_error_sign_up);
            
            doDialogShow(DIALOG_ERROR);
            return false;
        }
        return true;
    }

    private void isValidEmail() {
        String email = mSignUp.getAdult1Email();
        // A deliberately loose check: "a@b" and "@b" pass, while "ab@" or a value without "@"
        // fails.
        if (StringUtils.isNullOrEmpty(email) || !email.contains("@") || email.endsWith("@")) {
            mErrorMsg = getString(R.string.message_bad_email);
            mErrorTitle = getString(R.string.message_error_sign_up);
            doDialogShow(DIALOG_ERROR);
            return;
        }
        // Valid enough!  The result comes back through the MailCheck callbacks...
        mMailCheck.callMailCheck(this, email);
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
    	return new ResourceState.CoziDataType[] { ResourceState.CoziDataType.SIGN_UP };
    }

    /**
     * Started from dataUpdated when sign-up reports a duplicate email; it signs in with the same
     * email and password and keeps the original error to show if that also fails.
     */
    private class AuthenticateTask extends AsyncTask<String, Integer, AccountFacade.Credentials> {
        private Context mContext = null;
		private UpdateError mOriginalUpdateError = null;
        private AuthenticateTask(Context context, UpdateError originalUe) {
            mContext = context;
            mOriginalUpdateError = originalUe;
        }

        @Override
        protected AccountFacade.Credentials doInBackground(String... strings) {
            AccountFacade.Credentials creds;
            try {
                // The REST caller is recreated and the three service override preferences are
                // blanked before signing in.
                RestCaller.recreateRestCaller();
                PreferencesUtils.putString(mContext, PreferencesUtils.CoziPreference.SERVICES_OVERRIDE, "");
                PreferencesUtils.putString(mContext, PreferencesUtils.CoziPreference.SECURE_SERVICES_OVERRIDE, "");
                PreferencesUtils.putString(mContext, PreferencesUtils.CoziPreference.SUBSCRIPTION_SERVICES_OVERRIDE, "");
                // strings[0] is the email and strings[1] the password, in the order passed to
                // execute in dataUpdated.
                creds = ActivityUtils.ACCOUNT_FACADE.authenticate(mContext, RestCaller.REST_CALLER, strings[0], strings[1]);
                if (creds == null) {
                    LogUtils.d(getApplicationContext(), LOG_TAG, "Attempted credentials did not work");
                    return null;
                }
            } catch (IOException e) {
                LogUtils.d(getApplicationContext(), LOG_TAG, "Attempted credentials failed for some other reason.", e);
                creds = null;
            }
            return creds;
        }

        @Override
        protected void onPostExecute(AccountFacade.Credentials result) {
            // Runs on the UI thread, so it may show the dialog or start activities directly.
            if (result == null) {
                // Ok, we are good, and we now failed for some other reason.
                // Show the original error dialog!
                showErrorDialog(mOriginalUpdateError);
            } else {
                // Yeah, easy, we just signed ourselves back to life.
                // The original signup actually succeeded in time.
                authSuccess();
            }
        }
    }

    private void authSuccess() {
        setResult(RESULT_OK);

        ActivityUtils.notifyWidgets(this);

        Intent intent = null;
        // A Class passed as the "class_to_start" extra chooses the next screen; without it the
        // today list is opened.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Class<?> cls = (Class<?>) bundle.getSerializable("class_to_start");
            if (cls != null) {
                intent = new Intent(this, cls);
            }
        }
        if (intent == null) {
            intent = new Intent(this, CoziTodayListView.class);
        }
        startActivity(intent);
        
        AnalyticsUtils.trackEvent(this, "Sign Up Used Credentials");
        finish();
    }

    /**
     * Uses DIALOG_ERROR by default and switches to id 108 with its own title and analytics name
     * for duplicate-email errors.
     */
    private void showErrorDialog(UpdateError ue) {
    	int dialog = DIALOG_ERROR;
    	String analyticsString = "Sign Up Failure";
    	
        mErrorTitle = getString(R.string.message_error_sign_up);
        mErrorMsg = ue.getErrorMsg();
        // Only error messages starting with "BadEmailException" or "DuplicateEmailException" get
        // their own text; any other message, including null, keeps the generic sign-up error title
        // and shows the error message as reported.
        if (ue.getErrorMsg() != null && ue.getErrorMsg().startsWith("BadEmailException")) {
            mErrorMsg = getString(R.string.message_bad_email);
            mErrorTitle = getString(R.string.message_error_sign_up);
        } else if (ue.getErrorMsg() != null && ue.getErrorMsg().startsWith("DuplicateEmailException")) {
            mErrorMsg = getString(R.string.message_signup_duplicate_email);
            mErrorTitle = getString(R.string.message_signup_duplicate_email_title);
            dialog = 108;
            analyticsString  = "Sign Up Email In Use";
        }
        showDialog(dialog);
        // Undoes what finishSaveSignUp did, making the form usable again.
        View hideList = findViewById(R.id.hide_list);
        if (hideList != null) {
            hideList.setVisibility(View.GONE);
        }
        setReloading(false);
        // Clears the stored sign-up state in the account facade after a failure.
        ActivityUtils.ACCOUNT_FACADE.clearSignup(this);
        // Sends the raw error message, not the localized text shown to the user.
        AnalyticsUtils.trackEvent(this, analyticsString, new String[] { "Error" }, new String[] { ue.getErrorMsg() });
    }

    @Override
    public void dataUpdated() {
        // A null error means account creation succeeded; a duplicate-email error first tries
        // signing in, and only other errors show a dialog straight away.
        UpdateError ue = ActivityUtils.ACCOUNT_FACADE.getSignupError(this);
        if (ue != null) {
            if (ue.getErrorMsg() != null && ue.getErrorMsg().startsWith("DuplicateEmailException")) {
                new AuthenticateTask(this, ue).execute(mSignUp.getAdult1Email(), mSignUp.getPassword());
            } else {
                showErrorDialog(ue);
            }
        } else {
            Apsalar.event("[ACQ]Account Created", "uniqueID", AnalyticsUtils.getUniqueID(this));
            String accountID = ActivityUtils.ACCOUNT_FACADE.getAccountId(this);
    	    // Lowercases with Locale.US so the alias does not change with the device language, as
    	    // it could with Turkish dotted and dotless i.
    	    AnalyticsUtils.trackEvent(this, "$create_alias", new String[] { "alias" }, new String[] { accountID.toLowerCase(Locale.US) });
    	    AnalyticsUtils.setUniqueId(accountID);

            ActivityUtils.ACCOUNT_FACADE.clearSignup(this);
            setResult(RESULT_OK);

            String referrerString = PreferencesUtils.getString(this, PreferencesUtils.CoziPreference.ANALYTICS_INSTALL_REFERRER, null);
            if (referrerString != null) {
                // Parsed referrer properties become the event's properties; if none can be parsed,
                // the raw string is sent under "Referrer".
                Map<String, String> properties = InstallReferrerBroadcastReceiver.getReferrerProperties(referrerString);
                if (properties.size() > 0) {
                    Set<String> keySet = properties.keySet();

                    // Parallel arrays: index i holds one key and its value from the same pass over
                    // the key set.
                    String[] keys = new String[keySet.size()];
                    String[] values = new String[keySet.size()];

                    int i = 0;
                    for (String key : keySet) {
                        keys[i] = key;
                        values[i] = properties.get(key);

                        i++;
                    }

                    AnalyticsUtils.trackEvent(this, "Sign Up Completed", keys, values);
                } else {
                    AnalyticsUtils.trackEvent(this, "Sign Up Completed", new String[] { "Referrer" }, new String[] { referrerString });
                }
            } else {
                AnalyticsUtils.trackEvent(this, "Sign Up Completed");
            }

            AdvertisingUtils.trackPostInstallAction(this, "Account Created");

            // The today list is started first, then the settings screen with fullSettings false,
            // and this activity finishes.
            Intent intent = new Intent(this, CoziTodayListView.class);
            startActivity(intent);

            intent = new Intent(this, SettingsMain.class);
            intent.putExtra("fullSettings", false);
            startActivityForResult(intent, ACTIVITY_SETTINGS);
            finish();
        }
    }

    @Override
    public void checkForErrors() {
        // Don't care
    }

    @Override
    protected void updateErrorDialogDismissed() {
        // Don't care
    }

    private void updateConfirmState() {
    	View v = findViewById(R.id.confirm);
    	if (v != null) {
    		// Confirm is enabled only when name, email and password are all non-empty.
    		v.setEnabled(fieldChanged());
    	}
    }

	private boolean fieldChanged() {
		return ((mSignUp != null) && !StringUtils.isNullOrEmpty(mSignUp.getAdult1Email()) && !StringUtils.isNullOrEmpty(mSignUp.getPassword()) && !StringUtils.isNullOrEmpty(mSignUp.getAdult1Name()));
	}

    @Override
    protected int[] getButtonsToCobrand() {
		return new int[] { R.id.confirm };
    }

	@Override
	public void keyboardStateChanged(boolean keyboardIsUp) {
		// We don't care if the keyboard is shown or not
	}

    /**
     * Empty versions of the two other callbacks, so each field's watcher only supplies
     * afterTextChanged.
     */
    private abstract class SignUpTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // don't care
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // don't care
        }
    }
}
