/*
 * Provides a diagnostics screen that reads saved preferences into its views when created and
 * writes them back each time it pauses. setupViews fills the version label, trace ID and live-log
 * check. When LogUtils.logEnabled is true it also fills the cobrand, notification, rating and ad
 * interval fields and the update-message spinner; otherwise it hides the debug_options group.
 * onPause reads those same view IDs and stores their contents through PreferencesUtils, so the IDs
 * used by setupViews and onPause must stay in step. The log button opens a dialog built by
 * onCreateDialog, and the public methods taking a View run one-off actions such as resetting tour
 * flags, refreshing client configuration or crashing on purpose.
 */
package com.cyrazo.androidfree.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.TransactionCache;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.LogDataProvider;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.notificationservice.CoziNotificationService;
import com.cyrazo.androidfree.util.AdvertisingThread;
import com.cyrazo.androidfree.util.DFPAdapter;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.PreferencesUtils.CoziPreference;
import com.cyrazo.androidfree.util.PreferencesUtils.CoziPreferenceFile;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.widget.CoziAlertDialog;
import com.cyrazo.androidfree.widget.CoziAlertDialog.AlertButtonHandler;

/**
 * This class allows us to add debugging features to the app.
 */
public class DebuggingTools extends CoziBaseActivity {

    private static final String  LOG_TAG = "DebuggingTools";
    /**
     * Dialog ID passed to doDialogShow by the log button and matched in onCreateDialog; any other
     * ID yields no dialog.
     */
    private static final int     DIALOG_EMAIL_LOG_FILE = 1;
    /**
     * Spinner label that means no override: selecting it clears the update-message preference file
     * instead of storing the label, and it is also the fallback when the saved key is read.
     */
    private static final String  DEBUG_UPDATE_OPTIONS_DEFAULT_OPTION = "normal";

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base activity is set up before setupViews sets the
        // content view and looks up views.
        setupViews();
    }

    /**
     * @param id The id of the EditText within the DebuggingTools screen
     * @return The long value stored in the EditText requested
     */
    private long getLongFromEdit(int id) {
        // Returns 0 for any failure, not only bad text: an empty field gives 0, "abc" gives 0,
        // "12" gives 12, and text too large for a long also gives 0 because every Throwable is
        // swallowed.
        final EditText editText = (EditText) findViewById(id);
        long value = 0;
        try {
            value = Long.parseLong(editText.getText().toString());
        } catch (Throwable ignoreThis) {
            // Ignore any problem - if we can't parse the long, return the default
        }
        return value;

    }

    private long getValueFromEdit(int editId) {
        EditText editText = (EditText)findViewById(editId);
        String editVal = editText.getText().toString();
        // Unlike getLongFromEdit, an empty field yields -1 and bad text is not caught here: "30"
        // gives 30, "" gives -1, and "3x" makes Long.valueOf throw NumberFormatException, which
        // onPause catches.
        long val = -1;

        if (!StringUtils.isNullOrEmpty(editVal)) {
            val = Long.valueOf(editVal);
        }

        return val;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        // Every value below is written on each pause, so leaving the screen in any way stores the
        // current field contents.
        super.onPause();

        // Handle the cobrand overrides
        final EditText editText = (EditText) findViewById(R.id.cobrand_override);
        // The text is stored as typed, including an empty string; the separate use-override check
        // is saved further down.
        PreferencesUtils.putString(this,
                                   CoziPreference.DEBUGGING_TOOLS_COBRAND_OVERRIDE_VALUE,
                                   editText.getText().toString());

        // Live log and trace ID
        final CheckBox liveLogsCheck = (CheckBox) findViewById(R.id.check_enable_live_logs);
        PreferencesUtils.putBoolean(this,
                                    CoziPreference.DEBUGGING_TOOLS_ENABLE_LIVE_LOGS,
                                    liveLogsCheck.isChecked());

        // A null default is used here, unlike the empty default in setupViews, so a missing saved
        // ID can be told apart from a stored one.
        final String traceId = PreferencesUtils.getString(this,
                                                          CoziPreference.DEBUGGING_TOOLS_TRACE_ID,
                                                          null);
        // An ID is created only when live logs are on and none is stored yet; once saved it is
        // kept on later pauses even if live logs are turned off, and the visible label is updated
        // to match.
        if (liveLogsCheck.isChecked() && traceId == null) {
            final String traceID = (Model.UUID_GENERATOR.getUUID()).toString();
            final TextView idTextView = (TextView) findViewById(R.id.cozi_trace_id);
            idTextView.setText(traceID);

            PreferencesUtils.putString(this, CoziPreference.DEBUGGING_TOOLS_TRACE_ID, traceID);
        }

        final CheckBox cobrandCheck = (CheckBox)findViewById(R.id.check_use_cobrand_override);
        PreferencesUtils.putBoolean(this,
                                    CoziPreference.DEBUGGING_TOOLS_USE_COBRAND_OVERRIDE,
                                    cobrandCheck.isChecked());

        // Handle the notification service overrides
        PreferencesUtils.putLong(this,
                                 CoziPreference.DEBUGGING_TOOLS_NOTIFICATION_SERVICE_VALUE,
                                 getLongFromEdit(R.id.notification_service_override));
        final CheckBox reminderServiceCheck = (CheckBox)findViewById(R.id.check_use_notification_service_override);
        PreferencesUtils.putBoolean(this,
                                    CoziPreference.DEBUGGING_TOOLS_USE_NOTIFICATION_SERVICE_VALUE,
                                    reminderServiceCheck.isChecked());

        // Using the notification service override re-enables the rating prompts
        if (reminderServiceCheck.isChecked()) {
            PreferencesUtils.putBoolean(this, CoziPreference.DONT_PROMPT_FOR_RATINGS, false);
        }

        // Handle the rating reminder overrides
        PreferencesUtils.putLong(this, CoziPreference.DEBUGGING_TOOLS_APP_RATING_OVERRIDE_RUNS_VALUE,
                                       getLongFromEdit(R.id.prompt_rating_runs_override));
        // As with the notification value above, a run count that fails to parse is stored as 0
        // rather than keeping the previous value.
        PreferencesUtils.putLong(this, CoziPreference.DEBUGGING_TOOLS_APP_TELL_A_FRIEND_OVERRIDE_RUNS_VALUE,
                                       getLongFromEdit(R.id.prompt_tell_a_friend_runs_override));
        CheckBox appRatingTimeCheck = (CheckBox)findViewById(R.id.check_use_prompt_time_override);
        PreferencesUtils.putBoolean(this, CoziPreference.DEBUGGING_TOOLS_USE_APP_RATING_OVERRIDE,
                                          appRatingTimeCheck.isChecked());

        // The intervals are saved only when the debug section is shown, and saving stops at a
        // field that holds text that is not a number.
        if (LogUtils.logEnabled(this)) {
            // Both intervals go through getValueFromEdit, so an empty field saves -1 rather than
            // 0.
            try {
                DFPAdapter.setInterstitialInterval(this, getValueFromEdit(R.id.interstitalInterval));
                AdvertisingThread.setAdInterval(this, getValueFromEdit(R.id.adRotationInterval));
            } catch (NumberFormatException e) {
                // The failure is only logged and the pause goes on; values written earlier in this
                // method stay saved.
                LogUtils.e(this, LOG_TAG, "problem parsing ad interval", e);
            }
        }
    }

    @Override
    protected boolean useSponsorshipBar() {
        return true;
    }

    /**
     * There is no actual advertising on this screen, force it to the default ad set.
     * @return "default"
     */
    @Override
    public String getAdvertisingProductArea() {
        return "default";
    }

    /**
     * Sets up the content view, version information, buttons and the debug-only options.
     */
    private void setupViews() {

        setContentView(R.layout.debugging_tools, R.layout.debugging_tools_content);

        TextView versionView = (TextView)this.findViewById(R.id.version_code);
        int versionCode = 0;
        try {
            // The version code is read for a fixed package name; if the lookup throws, versionCode
            // stays 0 and the label ends in " 0".
            versionCode = this
                .getPackageManager()
                .getPackageInfo("com.cyrazo.androidfree", 0).versionCode;
        } catch (Exception e) {
            LogUtils.e(this, LOG_TAG, "problem retrieving package info", e);
        }
        String version = getResources().getString(R.string.label_version)
            + ' ' + versionCode;
        String servicesHost = getResources()
            .getString(R.string.label_services)
            + " " + RestCaller.REST_CALLER.getServicesHost(this);
        // Both parts share one view, e.g. a version code of 412 shows as the version label, " 412;
        // ", then the services label and the host from RestCaller.
        versionView.setText(version + "; " + servicesHost);

        // Internal version string
        TextView internalVersionView = (TextView)this.findViewById(R.id.internal_version);
        // Formats the git_hash resource into the header_internal_version string.
        internalVersionView.setText(getString(R.string.header_internal_version, getString(R.string.git_hash)));

        findViewById(R.id.log).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID passed here is the one onCreateDialog turns into the email prompt.
                doDialogShow(DIALOG_EMAIL_LOG_FILE);
            }
        });
        findViewById(R.id.clear_cache).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transaction cache is cleared first, then every file listed by fileList, the
                // app's private files, is deleted one by one; deletion results are not checked.
                TransactionCache.getInstance(getApplicationContext()).clearCache();
                String[] fileList = fileList();
                for (String fileName : fileList) {
                    deleteFile(fileName);
                }
            }
        });

        final CheckBox enableLiveLogsCheck = (CheckBox) findViewById(R.id.check_enable_live_logs);
        boolean liveLogsEnabled = PreferencesUtils.getBoolean(this,
                                                              CoziPreference.DEBUGGING_TOOLS_ENABLE_LIVE_LOGS,
                                                              false);
        enableLiveLogsCheck.setChecked(liveLogsEnabled);

        final TextView traceIdView = (TextView) findViewById(R.id.cozi_trace_id);
        // An empty default keeps the label blank until onPause creates and saves an ID.
        final String traceID = PreferencesUtils.getString(this,
                                                          CoziPreference.DEBUGGING_TOOLS_TRACE_ID,
                                                          "");
        traceIdView.setText(traceID);

        // Rest is debug section, if needed
        if (LogUtils.logEnabled(this)) {
            EditText cobrandOverrideEdit = (EditText)findViewById(R.id.cobrand_override);
            CheckBox cobrandOverrideCheck = (CheckBox)findViewById(R.id.check_use_cobrand_override);

            EditText adInterval = (EditText) findViewById(R.id.interstitalInterval);
            EditText adRotationInterval = (EditText) findViewById(R.id.adRotationInterval);

            Spinner spinner = (Spinner)findViewById(R.id.debugUpdate);
            EditText reminderServiceEdit = (EditText)findViewById(R.id.notification_service_override);
            CheckBox reminderServiceCheck = (CheckBox)findViewById(R.id.check_use_notification_service_override);

            EditText appRatingRunsEdit = (EditText)findViewById(R.id.prompt_rating_runs_override);
            EditText appTellAFriendRunsEdit = (EditText)findViewById(R.id.prompt_tell_a_friend_runs_override);
            CheckBox appRatingTimeCheck = (CheckBox)findViewById(R.id.check_use_prompt_time_override);

            // Set the initial rating-related values
            appRatingRunsEdit.setText(String.valueOf(PreferencesUtils.getLong(this, CoziPreference.DEBUGGING_TOOLS_APP_RATING_OVERRIDE_RUNS_VALUE,
                                                                                   45L)));
            // When nothing is saved the fields show 45 rating runs and 30 tell-a-friend runs;
            // onPause then saves whatever is shown, so these defaults become stored values after
            // the first pause.
            appTellAFriendRunsEdit.setText(String.valueOf(PreferencesUtils.getLong(this, CoziPreference.DEBUGGING_TOOLS_APP_TELL_A_FRIEND_OVERRIDE_RUNS_VALUE,
                                                                                         30L)));
            appRatingTimeCheck.setChecked(PreferencesUtils.getBoolean(this, CoziPreference.DEBUGGING_TOOLS_USE_APP_RATING_OVERRIDE,
                                                                            false));

            // Set the initial override values
            cobrandOverrideEdit.setText(PreferencesUtils.getString(this, CoziPreference.DEBUGGING_TOOLS_COBRAND_OVERRIDE_VALUE, ""));
            cobrandOverrideCheck.setChecked(PreferencesUtils.getBoolean(this, CoziPreference.DEBUGGING_TOOLS_USE_COBRAND_OVERRIDE,
                                                                              false));

            // Set the initial notification service override values
            reminderServiceEdit.setText(String.valueOf(PreferencesUtils.getLong(this, CoziPreference.DEBUGGING_TOOLS_NOTIFICATION_SERVICE_VALUE,
                                                                                      3600000L)));
            // The check state set here is what onPause saves; if it is checked at pause, the
            // don't-prompt-for-ratings flag is also reset.
            reminderServiceCheck.setChecked(PreferencesUtils.getBoolean(this, CoziPreference.DEBUGGING_TOOLS_USE_NOTIFICATION_SERVICE_VALUE,
                                                                              false));

            // Concatenation with an empty string turns the stored intervals into text for the
            // fields.
            adInterval.setText("" + DFPAdapter.getInterstitialInterval(this));
            adRotationInterval.setText("" + AdvertisingThread.getAdInterval(this));

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.debug_update_options,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            // The saved choice is read straight from the DEBUG_UPDATE_MESSAGE preference file,
            // which choosing the default option empties entirely.
            SharedPreferences prefs = getSharedPreferences(CoziPreferenceFile.DEBUG_UPDATE_MESSAGE.getFileName(),
                    MODE_PRIVATE);

            // With no saved key the spinner keeps its initial position; with a key, the stored
            // label is looked up in the adapter to find its position.
            if (prefs.contains(CoziPreference.DEBUG_UPDATE_MESSAGE_DEVICE_KEY.getPreferenceKey())) {
                String apiKey = prefs.getString(
                        CoziPreference.DEBUG_UPDATE_MESSAGE_DEVICE_KEY.getPreferenceKey(),
                        DEBUG_UPDATE_OPTIONS_DEFAULT_OPTION);
                spinner.setSelection(adapter.getPosition(apiKey));
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The selected view can be null, in which case nothing is saved; otherwise its
                    // label decides between clearing and storing.
                    if (view != null) {
                        TextView v = (TextView) view;
                        String s = v.getText().toString();
                        // For example, choosing "normal" removes every value in the file, while
                        // any other label is stored as the device key and restored on the next
                        // visit.
                        if (DEBUG_UPDATE_OPTIONS_DEFAULT_OPTION.equals(s)) {
                            PreferencesUtils.clearPreferenceFile(DebuggingTools.this,
                                    CoziPreferenceFile.DEBUG_UPDATE_MESSAGE);
                        } else {
                            PreferencesUtils.putString(DebuggingTools.this,
                                    CoziPreference.DEBUG_UPDATE_MESSAGE_DEVICE_KEY, s);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing
                }
            });
        } else {
            // When logging is disabled the debug group is hidden and its fields are left as the
            // layout provides them.
            findViewById(R.id.debug_options).setVisibility(View.GONE);
        }
    }
    /* (non-Javadoc)
     * @see com.cyrazo.androidfree.activity.CoziBaseActivity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DIALOG_EMAIL_LOG_FILE builds a dialog; any other ID returns null.
        Dialog dialog = null;
        switch(id) {
            case DIALOG_EMAIL_LOG_FILE: {
                CoziAlertDialog alertDialog = new CoziAlertDialog(this, true);
                alertDialog.setOkHandler(new AlertButtonHandler() {
                    @Override
                    public void onButtonClick() {
                        // Log entries are cleared only when OK is pressed, and only after the
                        // email call returns.
                        LogUtils.emailLogEntries(DebuggingTools.this);
                        LogDataProvider.getInstance().clearLogEntries(DebuggingTools.this);
                    }
                });
                alertDialog.setTitle(R.string.menu_email_log);
                alertDialog.setMessage(R.string.message_email_log_file);
                dialog = alertDialog;
                break;
            }
            default:
                break;
        }
        return dialog;
    }

    /* The rest of these abstract methods don't do anything for this class, so they are now empty */
    @Override
    public ResourceState.CoziDataType[] getDataTypes() {return null;}

    /**
     * These overrides have no work to do here, and getDataTypes returns null rather than an array.
     */
    @Override
    public void dataUpdated() {}

    @Override
    public void checkForErrors() {}

    @Override
    protected void updateErrorDialogDismissed() {}

    @Override
    protected int[] getButtonsToCobrand() {
        // Lists the two buttons that setupViews gives click listeners.
        return new int[]{ R.id.log, R.id.clear_cache };
    }

    public void buttonKickNotificationService(View v) {
        // Calls the notification service's timer setup directly with this activity as context.
        CoziNotificationService.initTimer(this);
    }

    public void buttonClearTourFlags(View v) {
        // Sets the month-view and birthdays upsell and tip flags back to false and empties the
        // shopping-mode upsell file.
        PreferencesUtils.putBoolean(this, CoziPreference.MONTH_VIEW_UPSELL_SHOWN, false);
        PreferencesUtils.putBoolean(this, CoziPreference.BIRTHDAYS_UPSELL_SHOWN, false);
        PreferencesUtils.putBoolean(this, CoziPreference.COZI_GOLD_SHOWN_MONTH_VIEW_TIPS, false);
        PreferencesUtils.putBoolean(this, CoziPreference.COZI_GOLD_SHOWN_BIRTHDAYS_TIPS, false);
        PreferencesUtils.clearPreferenceFile(this, CoziPreferenceFile.SHOPPING_MODE_UPSELL);
    }

    public void buttonLogPreferences(View v) {
        // Writes every preference, as the single string from preferencesToString, to the debug
        // log.
        LogUtils.d(this, LOG_TAG, PreferencesUtils.preferencesToString(this));
    }

    public void buttonCrashApp(View v) {
        // The message is logged before the throw so the log shows the crash was deliberate;
        // nothing here catches the exception.
        LogUtils.d(this, LOG_TAG, "Crashing Cozi app on purpose with NPE");
        throw new NullPointerException("Intentional NPE");
    }

    public void buttonRefreshClientConfig(View v) {
        // Asks the shared client configuration provider to refresh.
        ClientConfigurationProvider.getInstance(this).refresh();
    }

    public void buttonOpenCustomUri(View v) {
        Intent sendCoziUserIntent = new Intent(Intent.ACTION_VIEW);
        sendCoziUserIntent.setData(Uri.parse("cozi://openapp/recipebox"));
        startActivity(sendCoziUserIntent);
    }

}
