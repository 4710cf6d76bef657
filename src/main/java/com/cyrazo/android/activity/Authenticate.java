/*
 * Runs the sign-in screen: it builds either a sign-in form or an offline notice depending on
 * connectivity, fills the form from intent extras, stored or device accounts, or saved state, and
 * signs the user in on a background task. authenticate() checks the fields, locks the form and
 * starts AuthenticateTask; its onPostExecute unlocks the form and calls success() or failure().
 * success() forwards the target class and extras given in the launching intent to LoadingActivity
 * and closes this screen. The current error id and the typed text are saved and restored across
 * recreation, so a shown error reappears after rotation.
 */
package com.cyrazo.android.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.model.Credentials;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.android.main.launcher.LoadingActivity;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.CoziIOUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PasswordDone;
import com.cyrazo.android.util.PasswordUtils;
import com.cyrazo.android.util.ServicesSpinnerUtils;
import com.cyrazo.android.widget.talkback.TalkBackLinkElement;
import com.cyrazo.android.widget.talkback.TalkBackLinks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import static com.cyrazo.android.data.rest.RestCaller.REST_CALLER;
import static com.cyrazo.android.util.StringUtils.isNullOrEmpty;

/**
 * Implements PasswordDone so that the key listener built by
 * PasswordUtils.getPasswordDoneKeyListener, which is given this activity, can trigger sign-in from
 * the keyboard.
 */
public class Authenticate extends CoziBaseActivity implements PasswordDone {

    private static final String LOG_TAG = "Authenticate";
    /**
     * Saved-state key for mCurrentError, so a visible error is shown again after the activity is
     * recreated.
     */
    public static final String CURRENT_ERROR_KEY = "currentError";

    protected static final String SHARED_PREFERENCES_FILE = "auth";


    /**
     * Used both as an intent-extra key (read in onCreate, written for SignUp) and as a saved-state
     * key in onSaveInstanceState.
     */
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";

    /**
     * Saved-state key for the services spinner position, restored through ServicesSpinnerUtils.
     */
    public static final String CURRENT_SERVICES_POSITION = "currentServicesPosition";

    /**
     * String resource id of the error now on screen; 0 means no error, and onCreate only calls
     * failure() again when the restored value is non-zero.
     */
    private int mCurrentError = 0;
    /**
     * True when the offline layout was used; onSaveInstanceState then skips saving form fields,
     * since they belong to the sign-in form.
     */
    private boolean mOffline = false;

    /**
     * Target activity and its extras, taken from the "class_to_start" and "class_to_start_extras"
     * intent extras; both stay null without extras and are passed on to LoadingActivity by
     * success().
     */
    private Class<?> mClassToStart = null;
    private Bundle mClassToStartExtras = null;

    /**
     * Called when the password field reports the keyboard's done action; it goes through the same
     * checks as the login button.
     */
    @Override
    public void passwordTyped() {
        authenticate();
    }

    @Override
    protected void updateErrorDialogDismissed() {

    }

    @Override
    public void checkForErrors() {
        // do nothing for authenticate
    }

    /**
     * Returns null; this screen declares no data types.
     */
    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        return null;
    }

    protected void verifyAuthentication() {
        // this screen is where authentication happens
    }

    /**
     * Carries what the user has already typed into SignUp so it need not be retyped. The username
     * is trimmed, the password is kept as typed, and each one is added only if non-empty.
     * Finishing here removes this screen from the back stack.
     */
    private void goToSignUp()
    {
        Intent signupIntent = new Intent(this, SignUp.class);

        String usernameText = ((EditText) findViewById(R.id.username)).getText().toString().trim();
        if(!isNullOrEmpty(usernameText))
        {
            signupIntent.putExtra(USERNAME_KEY, usernameText);
        }

        String passwordText = ((EditText) findViewById(R.id.password)).getText().toString();
        if(!isNullOrEmpty(passwordText))
        {
            signupIntent.putExtra(PASSWORD_KEY, passwordText);
        }

        startActivity(signupIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //get the current signup cobrand
        ActivityUtils.getSignupCobrand(this);
        ActivityUtils.notifyWidgets(this);

        //check to see if any extra info was passed in
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String emailAddress = null;
        String password = null;
        if (extras != null) {
            mClassToStart = (Class<?>) extras.getSerializable("class_to_start");
            mClassToStartExtras = (Bundle) extras.get("class_to_start_extras");
            // Prefers a username passed in the intent and otherwise uses the one the account
            // facade has stored. This fallback is only reached when the intent has extras.
            emailAddress = extras.getString(USERNAME_KEY) != null ? extras.getString(USERNAME_KEY):
                ActivityUtils.ACCOUNT_FACADE.getUserName(this);
            password = extras.getString(PASSWORD_KEY);
        }

        //if we don't have an email address, then maybe there's one among the device accounts
        if (isNullOrEmpty(emailAddress))
        {
            // When no email is known yet, the first device account whose name matches the email
            // pattern is used. This runs whether or not the intent had extras.
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(this).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    emailAddress = account.name;
                    break;
                }
            }
        }

        // Connectivity decides which content layout is used, and with it which of the two setup
        // branches runs.
        if (CoziIOUtils.isConnected(this)) {
            setContentView(R.layout.authenticate, R.layout.authenticate_content);

            //if they are already logged it, then don't bother storing any of the
            //credentials passed in -- just continue on
            Credentials credentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(this);

            // if we are already authenticated, don't waste their time
            if (credentials != null) {
                // Already signed in, so success() starts loading and finishes at once. The rest of
                // onCreate still runs on the finishing activity, because finish() does not return
                // early.
                success();
            } else {
                TextView cozi = findViewById(R.id.welcome);
                cozi.setContentDescription(getString(R.string.acc_label_sign_in));

                Button loginButton = findViewById(R.id.login);
                loginButton.setOnClickListener(new Button.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        authenticate();
                    }
                });

                loginButton.setBackground(ClientConfigurationProvider.getInstance(this).getTitlebarColoredButtonDrawable());

                //press "done" on the soft keyboard to log in
                EditText passEditText = findViewById(R.id.password);
                passEditText.setOnKeyListener(PasswordUtils.getPasswordDoneKeyListener(this));
            }

            // set up password
            EditText passwordText = findViewById(R.id.password);
            Typeface tf = Typeface.DEFAULT;
            passwordText.setTypeface(tf);
            passwordText.setTransformationMethod(new PasswordTransformationMethod());

            // Saved state takes precedence over intent and device-account values. On recreation it
            // restores the error, the fields and the spinner position; on a fresh start it only
            // prefills non-empty email and password.
            if (savedInstanceState != null) {
                // fill in the form
                mCurrentError = savedInstanceState.getInt(CURRENT_ERROR_KEY);
                if (mCurrentError != 0) {
                    // resetInput is false, so redisplaying a restored error does not clear the
                    // restored password.
                    failure(mCurrentError, false);
                }
                if (savedInstanceState.getString(USERNAME_KEY) != null) {
                    EditText username = findViewById(R.id.username);
                    username.setText(savedInstanceState.getString(USERNAME_KEY));
                }
                if (savedInstanceState.getString(PASSWORD_KEY) != null) {
                    EditText passwordEdit = findViewById(R.id.password);
                    passwordEdit.setText(savedInstanceState.getString(PASSWORD_KEY));
                }

                // getInt yields 0 when the key is absent, so the spinner then goes back to its
                // first position.
                ServicesSpinnerUtils.setServicesPosition(savedInstanceState.getInt(CURRENT_SERVICES_POSITION));
            }
            else {
                if (!isNullOrEmpty(emailAddress)) {
                    EditText username = findViewById(R.id.username);
                    username.setText(emailAddress);
                }

                if (!isNullOrEmpty(password)) {
                    EditText passwordEdit = findViewById(R.id.password);
                    passwordEdit.setText(password);
                }
            }

            // One runnable is shared by the inline sign-up link and the TalkBack dialog, so both
            // open SignUp the same way.
            final Runnable goToSignUpRunnable = new Runnable() {
                @Override
                public void run() {
                    goToSignUp();
                }
            };

            // The link colour returned here is reused below for the forgot-password text, so both
            // links look alike.
            ColorStateList linkColor = ActivityUtils.decoratePartOfStringWithLink(this, R.string.label_dont_have_account,
                    R.string.sign_up, R.id.dont_have_account, goToSignUpRunnable);
            TextView accessibiltyTextView = findViewById(R.id.dont_have_account);
            // With TalkBack on, a tap anywhere on the text opens a dialog that lists the sign-up
            // link as its own element. Without TalkBack this listener does nothing.
            accessibiltyTextView.setOnClickListener( v -> {
                if(ActivityUtils.isTalkBack(this)) {
                    ArrayList<TalkBackLinkElement> elems = new ArrayList<>();
                    elems.add(new TalkBackLinkElement(getResources().getString(R.string.sign_up), goToSignUpRunnable));
                    TalkBackLinks.openDialog(this, elems);
                }
            });

            TextView forgotPassword = findViewById(R.id.forgot_password);
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the password-reset page with ACTION_VIEW, so it is shown outside the
                    // app.
                    Uri uri = Uri.parse("https://www.organizer.example/mobile-password-reset");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            });
            forgotPassword.setTextColor(linkColor.getDefaultColor());

            try {
                ApplicationInfo applicationInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).applicationInfo;

                // Only debuggable builds show the canned-account picker and fill the services
                // selector.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    Spinner spinner = findViewById(R.id.canned_user_accounts);
                    if (spinner != null) {
                        spinner.setVisibility(View.VISIBLE);
                        // The adapter labels each row with CannedAccount.toString().
                        ArrayAdapter<CannedAccount> adapter = new ArrayAdapter<Authenticate.CannedAccount>(this, android.R.layout.simple_spinner_item, CANNED_ACCOUNTS);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                CannedAccount cannedAccount = (CannedAccount) adapterView.getItemAtPosition(i);
                                // The first entry has an empty email, so selecting it (the
                                // spinner's initial position) does nothing. Choosing any other
                                // entry fills both fields and signs in straight away.
                                if (!isNullOrEmpty(cannedAccount.getEmail()) && !isNullOrEmpty(cannedAccount.getPassword())) {
                                    EditText username = findViewById(R.id.username);
                                    username.setText(cannedAccount.getEmail());
                                    EditText password = findViewById(R.id.password);
                                    password.setText(cannedAccount.getPassword());

                                    authenticate();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }

                    //populate the services -- only during debug builds
                    Spinner servicesSpinner = findViewById(R.id.services_selector);
                    // Fills the services selector; the position chosen here is what
                    // onSaveInstanceState stores.
                    ServicesSpinnerUtils.populateSpinner(servicesSpinner, false);
                }
            } catch (NameNotFoundException e) {
                // not possible
            }

            mOffline = false;
        } else {
            // Offline branch: shows a notice whose OK button ends this screen with RESULT_CANCELED
            // instead of offering sign-in.
            setContentView(R.layout.authenticate, R.layout.authenticate_offline_content);
            mOffline = true;

            Button ok = findViewById(R.id.alert_ok);
            ok.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View view) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }

        TextView privacyText = findViewById(R.id.privacy_and_legal);
        // The privacy text view is optional, so the null check covers layouts that lack it.
        // LinkMovementMethod lets the ClickableSpan receive taps, and updateDrawState removes the
        // default underline from the link.
        if (privacyText != null) {
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    CoziWebView.showWebView(Authenticate.this, "https://www.organizer.example/privacy-policy", getResources().getString(R.string.header_privacy));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            SpannableString privacyLink = new SpannableString(getString(R.string.header_privacy) + " ");
            // The span covers the whole label including its trailing space.
            privacyLink.setSpan(clickableSpan, 0, privacyLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(privacyLink);

            privacyText.setText(ssb);
        }

        // The action bar is given a title and then hidden, so the screen shows no bar while the
        // title is still set.
        setupActionBar(ActionBarManager.ActionBarType.TITLE_ONLY);
        setActionBarTitle(this.getString(R.string.header_authenticate), false);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
    }

    @Override
    public void onResume() {
      super.onResume();

      // If the user is already signed in when the screen returns to the foreground, it closes
      // without setting a result or starting LoadingActivity.
      if (ActivityUtils.isAuthenticated(this, REST_CALLER)) {
        finish();
        return;
      }
    }

    /**
     * Public with a View parameter, the shape needed for a click handler named in a layout's
     * onClick attribute; it clears the username field.
     */
    public void cancelUsername(View v) {
        ((EditText) findViewById(R.id.username)).setText("");
    }

    /**
     * Same shape as cancelUsername; it clears the password field.
     */
    public void cancelPassword(View v) {
        ((EditText) findViewById(R.id.password)).setText("");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Form values are saved only when the online form was built. The username is trimmed and
        // the password is saved as typed, matching how authenticate() reads them.
        if (!mOffline) {
            outState.putInt(CURRENT_ERROR_KEY, mCurrentError);

            EditText usernameEditText = findViewById(R.id.username);
            String usernameText = usernameEditText.getText().toString().trim();
            outState.putString(USERNAME_KEY, usernameText);

            EditText passwordEditText = findViewById(R.id.password);
            String passwordText = passwordEditText.getText().toString();
            outState.putString(PASSWORD_KEY, passwordText);

            outState.putInt(CURRENT_SERVICES_POSITION, ServicesSpinnerUtils.getServicesPosition());
        }
    }

    /**
     * Reads both fields in the same way onSaveInstanceState does. Empty input shows the
     * missing-fields message and keeps what was typed. Otherwise it clears the error, shows
     * progress, locks the fields and login button, hides the keyboard, and starts the task with
     * username then password, the order doInBackground reads them.
     */
    private void authenticate() {
        // get the entered username and password
        EditText passwordEditText = findViewById(R.id.password);
        String passwordText = passwordEditText.getText().toString();

        EditText usernameEditText = findViewById(R.id.username);
        String usernameText = usernameEditText.getText().toString().trim();

        // make sure there is something here
        if (isNullOrEmpty(usernameText) || isNullOrEmpty(passwordText)) {
            failure(R.string.message_authenticate_missing, false);
        } else {
            // start the login process
            findViewById(R.id.authenticate_error).setVisibility(View.GONE);
            // Clearing the error id here means a rotation during sign-in does not bring back an
            // old error.
            mCurrentError = 0;

            // show progress indicator
            findViewById(R.id.progress_area).setVisibility(View.VISIBLE);
            findViewById(R.id.forgot_password).setVisibility(View.GONE);
            // disable fields
            findViewById(R.id.login).setEnabled(false);
            View usernameField = findViewById(R.id.username);
            View passwordField = findViewById(R.id.password);
            usernameField.setEnabled(false);
            passwordField.setEnabled(false);

            // hide and reshow the fields so they redraw in their disabled state
            usernameField.setVisibility(View.INVISIBLE);
            passwordField.setVisibility(View.INVISIBLE);
            usernameField.setVisibility(View.VISIBLE);
            passwordField.setVisibility(View.VISIBLE);

            // hide soft keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

            // do the login in a background task
            new AuthenticateTask(this).execute(usernameText, passwordText);

        }
    }

    /**
     * Lets tests set up the authenticate activity without executing the load after authentication
     */
    private boolean mIsTest = false;
    /**
     * When set, success() skips starting LoadingActivity but still sets the result and finishes.
     */
    protected void setIsTest(boolean b) {
        mIsTest = b;
    }

    /**
     * Reports RESULT_OK, then, outside tests, starts LoadingActivity with the requested class
     * (possibly null) and adds extras only when they exist. The activity finishes in both cases.
     */
    private void success() {
        // report success to the calling activity
        setResult(RESULT_OK);

        // hide any previous error
        findViewById(R.id.authenticate_error).setVisibility(View.GONE);

        ActivityUtils.notifyWidgets(this);

        //under test, the activity that would be started never exists
        if(!mIsTest)
        {
            // start the activity that the caller asked for
            final Intent loadingIntent = new Intent(this, LoadingActivity.class);
            loadingIntent.putExtra("class_to_start", mClassToStart);

            if (mClassToStartExtras != null) {
                loadingIntent.putExtra("class_to_start_extras", mClassToStartExtras);
            }

            startActivity(loadingIntent);
        }

        finish();
    }

    /**
     * errorMessage is a string resource id and is stored so it survives recreation. resetInput
     * true clears the password and focuses it; false focuses the username. The error text is made
     * focusable and takes focus last.
     */
    private void failure(int errorMessage, boolean resetInput) {
        mCurrentError = errorMessage;

        if (resetInput) {
            ((EditText) findViewById(R.id.password)).setText((String) null);
            findViewById(R.id.password).requestFocus();
        } else {
            findViewById(R.id.username).requestFocus();
        }

        TextView errorText = findViewById(R.id.authenticate_error);
        ClientConfigurationProvider.getInstance(this).applyHighContrastColor(errorText);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(errorMessage);

        //set focus on the error message so that talkback focuses on it
        errorText.setFocusable(true);
        errorText.requestFocus();
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread. errorCode is
     * written in the former and read in the latter, which AsyncTask orders.
     */
    private class AuthenticateTask extends AsyncTask<String, Integer, Credentials> {

        /**
         * Error code in case of problems authenticating
         */
        private int errorCode = 0;

        private final Context context;

        private AuthenticateTask(Context context) {
            this.context = context;
        }

        @Override
        protected Credentials doInBackground(String... arg0) {
            Credentials authenticated = null;

            // do the authentication
            try {
                // The rest caller is recreated before each attempt, and REST_CALLER is read only
                // after that call returns.
                RestCaller.recreateRestCaller();
                authenticated = ActivityUtils.ACCOUNT_FACADE.authenticate(context, REST_CALLER, arg0[0], arg0[1]);
                // A null result means rejected credentials and an IOException means a network
                // error. Both leave authenticated null, so onPostExecute shows the matching
                // errorCode.
                if (authenticated == null) {
                    errorCode = R.string.message_authenticate_error;
                }
            } catch (IOException e) {
                LogUtils.d(getApplicationContext(), LOG_TAG, "User was unable to authenticate", e);
                errorCode = R.string.message_network_error;
            }

            return authenticated;
        }

        @Override
        protected void onPostExecute(Credentials result) {
            // enable fields
            findViewById(R.id.username).setEnabled(true);
            findViewById(R.id.password).setEnabled(true);

            // process results
            if (result == null) {
                failure(errorCode, false);
            } else {
                success();
            }

            //hide progress bar
            findViewById(R.id.progress_area).setVisibility(View.GONE);
            findViewById(R.id.forgot_password).setVisibility(View.VISIBLE);
            findViewById(R.id.login).setEnabled(true);
        }
    }

    /**
     * One debug-picker entry. The two-argument constructor fills the password with a fixed
     * default.
     */
    private static class CannedAccount {
        private final String description;
        private final String email;
        private final String password;

        private CannedAccount(String description, String email, String password) {
            this.description = description;
            this.email = email;
            this.password = password;
        }

        private CannedAccount(String description, String email) {
            this.description = description;
            this.email = email;
            this.password = "PASSWORD_PLACEHOLDER";
        }

        @Override
        public String toString() {
            // With an empty email the label is just the description, as for the first prompt
            // entry; otherwise it reads "description (email)".
            if (isNullOrEmpty(email))
            {
                return description;
            }
            else
            {
                return description + " (" + email + ")";
            }
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * The first entry is a prompt with an empty email, which onItemSelected ignores; every other
     * entry signs in when picked.
     */
    private static final CannedAccount[] CANNED_ACCOUNTS = new CannedAccount[]{
        new CannedAccount("Select canned account", ""),
        new CannedAccount("Tester A's test account, Free", "tester01@mail.example"),
        new CannedAccount("Cozi, Free", "tester02@mail.example"),
        new CannedAccount("Cozi, Gold", "tester03@mail.example"),
        new CannedAccount("Paid Gold", "tester04@mail.example"),
        new CannedAccount("UK, Free", "tester05@mail.example", "PASSWORD_PLACEHOLDER"),
        new CannedAccount("UK, Gold", "tester06@mail.example", "PASSWORD_PLACEHOLDER"),
        new CannedAccount("Flylady, Free", "tester07@mail.example"),
        new CannedAccount("Ad ops account, Free", "tester08@mail.example", "PASSWORD_PLACEHOLDER"),
        new CannedAccount("Other Ad ops account, Free", "tester09@mail.example", "PASSWORD_PLACEHOLDER"),
        new CannedAccount("Another Ad ops account, Free", "tester10@mail.example", "PASSWORD_PLACEHOLDER"),
        new CannedAccount("USM, Free", "tester11@mail.example"),
        new CannedAccount("TMO, Free", "tester12@mail.example"),
        new CannedAccount("TMO, Plus", "tester13@mail.example"),
        new CannedAccount("Cozi, Grandfathered", "tester14@mail.example"),
        new CannedAccount("Cozi, IAP", "tester15@mail.example"),
        new CannedAccount("Cozi, Free w/1 time purchases", "tester16@mail.example"),
        new CannedAccount("Tester B's test account, Free", "tester17@mail.example"),
        new CannedAccount("Dinner Decider 1", "tester18@mail.example", "PASSWORD_PLACEHOLDER"),
        new CannedAccount("Dinner Decider 2", "tester19@mail.example", "PASSWORD_PLACEHOLDER"),
        new CannedAccount("iCal test account, Cozi, Free", "tester20@mail.example"),
        new CannedAccount("Tester C's test account, Fake Gold", "tester21@mail.example"),
        new CannedAccount("Tester C's latest empty account, Free", "tester21+150@mail.example"),
        new CannedAccount("Test Automation (Gold)", "tester22@mail.example", "PASSWORD_PLACEHOLDER"),
    };

}
