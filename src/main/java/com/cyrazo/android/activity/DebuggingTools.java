/*
 * Debug screen that shows build and service details and lets a tester change overrides kept in
 * preferences. setupViews fills the widgets from stored preferences and wires the cache and
 * love-dialog buttons. It fills the override section and attaches the GDPR and spinner listeners
 * only when logging is enabled, and otherwise hides that section. onPause reads the same widgets
 * back and writes them out, sending the interstitial and ad-rotation intervals through DFPAdapter
 * and AdvertisingThread instead of PreferencesUtils. The public button* methods taking a View run
 * one-shot actions: resetting tour flags, logging preferences, crashing on purpose, refreshing
 * client configuration and opening a custom URI.
 */
package com.cyrazo.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.data.model.Model;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.android.rate.LoveDialogHandler;
import com.cyrazo.android.util.AdvertisingThread;
import com.cyrazo.android.util.DFPAdapter;
import com.cyrazo.android.util.GDPRUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;

import java.util.Date;

public class DebuggingTools extends CoziBaseActivity {
    private static final String LOG_TAG = "DebuggingTools";
    /**
     * Milliseconds in 365 days: 365*24*60*60 = 31,536,000 still fits in an int, and the final
     * 1000L promotes the product to long, giving 31,536,000,000, which an int could not hold.
     */
    private static final long LOVE_DIALOG_RISK_DAYS = 365 * 24 * 60 * 60 * 1000L;
    /**
     * Milliseconds in 120 days, 10,368,000,000, computed in long the same way.
     */
    private static final long LOVE_DIALOG_FAN_DAYS =  120 * 24 * 60 * 60 * 1000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
    }

    private static final int DIALOG_EMAIL_LOG_FILE = 1;

    /**
     * Parses the EditText with the given id as a long and returns 0 when the text is empty or not
     * a number; for example "abc" gives 0 and "42" gives 42. This way onPause always has a number
     * to store.
     */
    private long getLongFromEdit(int id) {
        EditText editText = findViewById(id);
        String string = editText.getText().toString();

        long value = 0;
        try {
            value = Long.parseLong(string);
        }
        catch (Throwable t) {
        }

        return value;
    }


    /**
     * Unlike getLongFromEdit, empty, null, non-numeric or out-of-range text maps to -1.
     */
    private long getValueFromEdit(int id) {
        EditText editText = findViewById(id);
        String s = editText.getText().toString();
        try {
            // Text such as "300" yields 300, while empty text skips parsing and yields -1
            // directly.
            return !StringUtils.isNullOrEmpty(s) ? Long.valueOf(s) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onPause() {
        // Saves every widget on the screen each time the activity pauses, so edits take effect
        // without a save button. The views exist in the layout even when setupViews hides the
        // debug section, so whatever they hold at that moment is written either way.
        super.onPause();

        EditText coBrandingOverride = findViewById(R.id.cobrand_override);
        PreferencesUtils.putString(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_COBRAND_OVERRIDE_VALUE, coBrandingOverride.getText().toString());

        CheckBox showAds = findViewById(R.id.check_enable_ads);

        PreferencesUtils.putBoolean(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_SHOW_ADS, showAds.isChecked());

        CheckBox enableLiveLogs = findViewById(R.id.check_enable_live_logs);
        PreferencesUtils.putBoolean(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_ENABLE_LIVE_LOGS, enableLiveLogs.isChecked());

        // A trace id is created only once. When live logs are on and none is stored yet, a random
        // UUID is generated, shown and persisted. Later pauses reuse the stored value even if live
        // logs are turned off again.
        String traceId = PreferencesUtils.getString(this,PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_TRACE_ID, null);
        if(enableLiveLogs.isChecked() && traceId == null) {
            traceId = Model.UUID_GENERATOR.getUUID().toString();
            TextView coziTraceIdText = findViewById(R.id.cozi_trace_id);
            coziTraceIdText.setText(traceId);
            PreferencesUtils.putString(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_TRACE_ID, traceId);
        }

        CheckBox useCoBrandingOverride = findViewById(R.id.check_use_cobrand_override);
        PreferencesUtils.putBoolean(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_COBRAND_OVERRIDE, useCoBrandingOverride.isChecked());

        // Unparseable text in this and the tell-a-friend field is stored as 0, via
        // getLongFromEdit.
        PreferencesUtils.putLong(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_NOTIFICATION_SERVICE_VALUE, getLongFromEdit(R.id.notification_service_override));
        CheckBox useNotificationService = findViewById(R.id.check_use_notification_service_override);
        PreferencesUtils.putBoolean(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_NOTIFICATION_SERVICE_VALUE, useNotificationService.isChecked());

        PreferencesUtils.putLong(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_APP_TELL_A_FRIEND_OVERRIDE_RUNS_VALUE, getLongFromEdit(R.id.prompt_tell_a_friend_runs_override));
        CheckBox usePromptRating = findViewById(R.id.check_use_prompt_time_override);
        PreferencesUtils.putBoolean(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_APP_RATING_OVERRIDE, usePromptRating.isChecked());


        // The two interval fields use getValueFromEdit, so empty or bad text passes -1 to the
        // setters rather than 0.
        DFPAdapter.setInterstitialInterval(this, getValueFromEdit(R.id.interstitalInterval));

        CheckBox useTestFlag = findViewById(R.id.check_use_test_ad_flag);
        PreferencesUtils.putBoolean(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_TEST_AD_TAG, useTestFlag.isChecked());

        AdvertisingThread.setAdInterval(this, getValueFromEdit(R.id.adRotationInterval));
    }

    private static final String DEBUG_UPDATE_OPTIONS_DEFAULT_OPTION = "normal";

    @Override
    protected void updateErrorDialogDismissed() {
    }

    @SuppressLint("SetTextI18n")
    private void setupViews() {
        setContentView(R.layout.debugging_tools, R.layout.debugging_tools_content);

        TextView versionView = findViewById(R.id.version_code);
        int versionValue;
        try {
            // If the package lookup throws, the version shows as 0 instead of aborting setup, so
            // the label reads as the version label, then 0, then a semicolon and the services
            // label with the host.
            versionValue = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
        } catch (Exception e) {
            LogUtils.e(this, LOG_TAG, "problem retrieving package info", e);
            versionValue = 0;
        }
        String versionText = getResources().getString(R.string.label_version) + " " + versionValue;

        String servicesDomain = getResources().getString(R.string.label_services) + " " + RestCaller.REST_CALLER.getServicesHost(this);
        versionView.setText(versionText + ";" + servicesDomain);

        TextView internalVersionView = findViewById(R.id.internal_version);
        internalVersionView.setText(getString(R.string.header_internal_version, getString(R.string.git_hash)));

        findViewById(R.id.clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the transaction cache, then deletes each file that fileList reports in
                // the app's private files directory.
                TransactionCache.getInstance(getApplicationContext()).clearCache();

                for (String file : fileList()) {
                    deleteFile(file);
                }
            }
        });

        // Back-dates the love dialog's last-shown time to 365 days before now, using the
        // millisecond constant.
        findViewById(R.id.set_love_dialog_risk_days).setOnClickListener(v -> {
            final Date now = new Date();
            Date editedDate = new Date(now.getTime() - LOVE_DIALOG_RISK_DAYS);
            LoveDialogHandler.Companion.setLastTimeDialogShow(DebuggingTools.this, editedDate);
        });

        // Same, but back-dates it by 120 days.
        findViewById(R.id.set_love_dialog_fan_days).setOnClickListener(v -> {
            final Date now = new Date();
            Date editedDate = new Date(now.getTime() - LOVE_DIALOG_FAN_DAYS);
            LoveDialogHandler.Companion.setLastTimeDialogShow(DebuggingTools.this, editedDate);
        });


        CheckBox showAds = findViewById(R.id.check_enable_ads);

        // When nothing is stored, checkbox states default to false and the trace id to an empty
        // string.
        showAds.setChecked(PreferencesUtils.getBoolean(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_SHOW_ADS, false));

        CheckBox enableLiveLogs = findViewById(R.id.check_enable_live_logs);
        enableLiveLogs.setChecked(PreferencesUtils.getBoolean(this,PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_ENABLE_LIVE_LOGS, false));

        TextView coziTraceIdText = findViewById(R.id.cozi_trace_id);
        coziTraceIdText.setText(PreferencesUtils.getString(this,PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_TRACE_ID,""));

        if (LogUtils.logEnabled()) {
            findViewById(R.id.clear_gdpr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearGdpr();
                }
            });

            EditText coBrandingOverride = findViewById(R.id.cobrand_override);

            CheckBox useCoBrandingOverride = findViewById(R.id.check_use_cobrand_override);
            CheckBox useIntersticialTest = findViewById(R.id.check_use_test_ad_flag);
            EditText interstitalInterval = findViewById(R.id.interstitalInterval);
            EditText adRotationInterval = findViewById(R.id.adRotationInterval);
            Spinner debugUpdateSpinner = findViewById(R.id.debugUpdate);

            EditText notificationServiceOverride = findViewById(R.id.notification_service_override);
            CheckBox useNotificationService = findViewById(R.id.check_use_notification_service_override);

            EditText promptTellAFriendRuns = findViewById(R.id.prompt_tell_a_friend_runs_override);
            CheckBox usePromptRating = findViewById(R.id.check_use_prompt_time_override);

            String gitBranch = getString(R.string.gitBranch);
            // Replaces the text set above with the same header plus the branch name on a new line.
            internalVersionView.setText(getString(R.string.header_internal_version, getString(R.string.git_hash)) + " \n" + gitBranch);

            // If nothing is stored, the tell-a-friend runs field shows 16.
            promptTellAFriendRuns.setText(String.valueOf(PreferencesUtils.getLong(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_APP_TELL_A_FRIEND_OVERRIDE_RUNS_VALUE, 16)));
            usePromptRating.setChecked(PreferencesUtils.getBoolean(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_APP_RATING_OVERRIDE, false));

            coBrandingOverride.setText(PreferencesUtils.getString(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_COBRAND_OVERRIDE_VALUE, ""));
            useCoBrandingOverride.setChecked(PreferencesUtils.getBoolean(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_COBRAND_OVERRIDE, false));

            useIntersticialTest.setChecked(PreferencesUtils.getBoolean(this,PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_TEST_AD_TAG, false));

            // The default notification service value is 1000*60*60 = 3,600,000 ms, one hour.
            notificationServiceOverride.setText(String.valueOf(PreferencesUtils.getLong(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_NOTIFICATION_SERVICE_VALUE, 1000 * 60 * 60)));
            useNotificationService.setChecked(PreferencesUtils.getBoolean(this, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_NOTIFICATION_SERVICE_VALUE, false));
            interstitalInterval.setText(String.valueOf(DFPAdapter.getInterstitialInterval(this)));
            adRotationInterval.setText(String.valueOf(AdvertisingThread.getAdInterval(this)));
            ArrayAdapter<CharSequence> debugUpdateAdapter = ArrayAdapter.createFromResource(this, R.array.debug_update_options, android.R.layout.simple_spinner_item);
            debugUpdateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            debugUpdateSpinner.setAdapter(debugUpdateAdapter);

            // The update-message option lives in its own preference file. The spinner moves to the
            // stored option only if the key exists; otherwise it keeps the adapter's first item.
            SharedPreferences debugUpdateMessagePrefs = getSharedPreferences(PreferencesUtils.CoziPreferenceFile.DEBUG_UPDATE_MESSAGE.getFileName(), Context.MODE_PRIVATE);
            if (debugUpdateMessagePrefs.contains(PreferencesUtils.CoziPreference.DEBUG_UPDATE_MESSAGE_DEVICE_KEY.getPreferenceKey()))
            {
                debugUpdateSpinner.setSelection(debugUpdateAdapter.getPosition(
                  debugUpdateMessagePrefs.getString(PreferencesUtils.CoziPreference.DEBUG_UPDATE_MESSAGE_DEVICE_KEY.getPreferenceKey(), DEBUG_UPDATE_OPTIONS_DEFAULT_OPTION)));
            }
            debugUpdateSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    if (selectedItemView != null)
                    {
                        // The option is the visible text of the chosen row, so stored values must
                        // match the strings in debug_update_options.
                        String debugUpdateOption = ((TextView) selectedItemView).getText().toString();
                        // Choosing "normal" wipes the whole DEBUG_UPDATE_MESSAGE file rather than
                        // storing the word; any other option is written under the device key.
                        if (DEBUG_UPDATE_OPTIONS_DEFAULT_OPTION.equals(debugUpdateOption))
                        {
                            PreferencesUtils.clearPreferenceFile(DebuggingTools.this, PreferencesUtils.CoziPreferenceFile.DEBUG_UPDATE_MESSAGE);
                        }
                        else
                        {
                            PreferencesUtils.putString(DebuggingTools.this, PreferencesUtils.CoziPreference.DEBUG_UPDATE_MESSAGE_DEVICE_KEY, debugUpdateOption);
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
        } else {
            findViewById(R.id.debug_options).setVisibility(View.GONE);
        }
    }

    private void clearGdpr() {
        GDPRUtils.clearStatus(this);
    }

    @Override
    public void checkForErrors() {

    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        return null;
    }

    @Override
    protected int[] getButtonsToCobrand() {
        // Button ids handed to the base class for cobranding: the clear cache and dump cache
        // buttons.
        return new int[] { R.id.clear_cache, R.id.dump_cache };
    }

    /**
     * Public, void and taking a View, the signature Android requires for layout onClick handlers,
     * like the other button* methods. It sets the upsell and tip shown flags back to false and
     * empties the shopping-mode upsell file.
     */
    public void buttonClearTourFlags(View view) {
        PreferencesUtils.putBoolean(this, PreferencesUtils.CoziPreference.MONTH_VIEW_UPSELL_SHOWN, false);
        PreferencesUtils.putBoolean(this, PreferencesUtils.CoziPreference.BIRTHDAYS_UPSELL_SHOWN, false);

        PreferencesUtils.putBoolean(this, PreferencesUtils.CoziPreference.COZI_GOLD_SHOWN_MONTH_VIEW_TIPS, false);
        PreferencesUtils.putBoolean(this, PreferencesUtils.CoziPreference.COZI_GOLD_SHOWN_BIRTHDAYS_TIPS, false);

        PreferencesUtils.clearPreferenceFile(this, PreferencesUtils.CoziPreferenceFile.SHOPPING_MODE_UPSELL);

    }

    public void buttonLogPreferences(View view) {
        // Writes all preferences to the debug log as one string.
        LogUtils.d(this, LOG_TAG, PreferencesUtils.preferencesToString(this));
    }

    public void buttonCrashApp(View view) {
        // Logged first so the log explains the crash that the throw below causes.
        LogUtils.d(this, LOG_TAG, "Crashing Cozi app on purpose with NPE");
        throw new NullPointerException("Intentional NPE");
    }

    public void buttonRefreshClientConfig(View view) {
        ClientConfigurationProvider.getInstance(this).refresh();
    }

    public void buttonOpenCustomUri(View view) {
        Intent customUriIntent = new Intent(Intent.ACTION_VIEW);
        // Fixed in-app URI; if no activity resolves it, startActivity throws
        // ActivityNotFoundException.
        customUriIntent.setData(Uri.parse("cozi://openapp/recipebox"));

        startActivity(customUriIntent);
    }

    public void buttonKickNotificationService(View view) {
    }

    protected boolean useSponsorshipBar() {
        return true;
    }

    @Override public String getAdvertisingProductArea() {
        // The ad product area reported for this screen is the fixed string "default".
        return "default";
    }
}
