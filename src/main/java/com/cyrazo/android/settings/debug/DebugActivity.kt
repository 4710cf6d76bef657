/*
 * Debug settings screen that copies stored debugging preferences into its widgets when it is
 * created, and writes those widgets back to preferences on every pause. setupViews and onPause
 * therefore form a read/write pair over the same keys. It also wires buttons that reset caches,
 * onboarding, tour flags, love-dialog timing and interstitial timing, and buttons that open other
 * activities. It hosts two Compose views, for feature flags and service tests, both backed by
 * DebuggingViewModel. A photo picked from the services screen flows through an activity-result
 * launcher into the view model.
 */
package com.cyrazo.android.settings.debug

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.ui.platform.ComposeView
import com.cyrazo.android.R
import com.cyrazo.android.data.AccountInfoProvider
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.rest.RestCaller
import com.cyrazo.android.deeplink.magiclink.MagicLinkHandler
import com.cyrazo.android.home.MainActivityV2
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.home.mealplanner.MealPlannerActivity
import com.cyrazo.android.onboarding.OnboardingScreenType
import com.cyrazo.android.rate.LoveDialogHandler
import com.cyrazo.android.receiver.notification.CoziNotificationScheduler
import com.cyrazo.android.util.AdvertisingThread
import com.cyrazo.android.util.DFPAdapter
import com.cyrazo.android.util.GDPRUtils
import com.cyrazo.android.util.extension.getImageFilePathUri
import com.cyrazo.data.model.Model
import com.cyrazo.data.model.featureflags.FeatureFlag
import com.cyrazo.data.repository.cache.ResourceState
import com.cyrazo.data.repository.cache.TransactionCache
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.LogUtils
import com.cyrazo.android.util.StringUtils
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceFile
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import dagger.hilt.android.AndroidEntryPoint
import java.io.FileNotFoundException
import java.util.Date

@AndroidEntryPoint
class DebugActivity : Hilt_DebugActivity() {

    /**
     * Obtained through the viewModels delegate, so it is created lazily on first use and survives
     * configuration changes. The Compose screens, the photo picker callback and the meal planner
     * observer all share this one instance.
     */
    private val debuggingViewModel: DebuggingViewModel by viewModels()
    private val getUserPhotoContent = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        try {
            // A null uri means the picker closed without a choice, so the lambda returns early and
            // the view model is not called.
            if (uri == null) {
                Toast.makeText(this, "You haven't picked any Image", Toast.LENGTH_LONG).show()
                return@registerForActivityResult
            }
            val path = getImageFilePathUri(uri, contentResolver)
            // If no file path can be resolved, an empty string is passed on. The view model then
            // decides between success and failure and calls one of the two toast callbacks.
            debuggingViewModel.changeProfilePicture(path ?: "", onSuccess = {
                Toast.makeText(this@DebugActivity, "Photo changed!", Toast.LENGTH_LONG).show()
            }) {
                Toast.makeText(this@DebugActivity, "Something went wrong", Toast.LENGTH_LONG)
                    .show()
            }
        } catch (e: FileNotFoundException) {
            // Only this exception type is turned into a toast; any other exception from the path
            // lookup or the view model call leaves the callback.
            e.printStackTrace()
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All widget state is loaded from preferences here, once per creation, and onPause writes
        // it back.
        setupViews()
    }

    /**
     * Reads an EditText as a Long and falls back to 0 on any parse error. A missing view turns the
     * text into the string "null", which also gives 0. For example, "42" gives 42, while "" or
     * "4x" gives 0.
     */
    private fun getLongFromEdit(id: Int): Long {
        val editText = findViewById<EditText>(id)
        return try {
            editText?.text.toString().toLong()
        } catch (e: Throwable) {
            0L
        }
    }

    /**
     * Unlike getLongFromEdit, empty, missing, non-numeric or out-of-range input gives -1.
     */
    private fun getValueFromEdit(editId: Int): Long {
        val editText = findViewById<EditText>(editId)
        // A missing view makes this the string "null", which passes the emptiness check and then
        // fails toLongOrNull, giving -1. "30" gives 30.
        val value = editText?.text.toString()
        return if (!StringUtils.isNullOrEmpty(value)) {
            value.toLongOrNull() ?: -1
        } else -1
    }

    /**
     * Saves every debug widget on each pause, so values take effect when the screen is left or
     * backgrounded, with no save button. A missing checkbox is stored as false, and a missing text
     * field is stored as its helper's fallback value.
     */
    override fun onPause() {
        super.onPause()
        val c = this

        val cobrandOverride = findViewById<EditText>(R.id.cobrand_override)
        PreferencesUtils.putString(
            c,
            CoziPreferenceKey.DEBUGGING_TOOLS_COBRAND_OVERRIDE_VALUE,
            cobrandOverride?.text.toString()
        )

        val checkEnableAds = findViewById<CheckBox>(R.id.check_enable_ads)
        PreferencesUtils.putBoolean(
            c,
            CoziPreferenceKey.DEBUGGING_TOOLS_SHOW_ADS,
            checkEnableAds?.isChecked ?: false
        )

        val checkEnableLiveLogs = findViewById<CheckBox>(R.id.check_enable_live_logs)
        PreferencesUtils.putBoolean(
            c,
            CoziPreferenceKey.DEBUGGING_TOOLS_ENABLE_LIVE_LOGS,
            checkEnableLiveLogs?.isChecked ?: false
        )
        // Read with a null default so that an absent trace ID can be told apart from a stored one.
        var uuidString =
            PreferencesUtils.getString(c, CoziPreferenceKey.DEBUGGING_TOOLS_TRACE_ID, null)
        if (checkEnableLiveLogs != null) {
            // Create a new UUID if one is not already created.
            if (checkEnableLiveLogs.isChecked && uuidString == null) {
                // Once stored, the ID is kept: unchecking live logs later does not remove it here,
                // and checking again reuses it. The text view is updated now because setupViews
                // shows the value only at creation.
                uuidString = Model.UUID_GENERATOR.uuid.toString()
                val uuidTextView = findViewById<TextView>(R.id.cozi_trace_id)
                uuidTextView?.text = uuidString
                PreferencesUtils.putString(
                    c,
                    CoziPreferenceKey.DEBUGGING_TOOLS_TRACE_ID,
                    uuidString
                )
            }
        }

        val checkUseCobrandOverride =
            findViewById<CheckBox>(R.id.check_use_cobrand_override)
        PreferencesUtils.putBoolean(
            c,
            CoziPreferenceKey.DEBUGGING_TOOLS_USE_COBRAND_OVERRIDE,
            checkUseCobrandOverride?.isChecked ?: false
        )

        // Empty or non-numeric input is saved as 0 rather than keeping the previous value, because
        // getLongFromEdit falls back to 0.
        PreferencesUtils.putLong(
            c,
            CoziPreferenceKey.DEBUGGING_TOOLS_NOTIFICATION_SERVICE_VALUE,
            getLongFromEdit(R.id.notification_service_override)
        )
        val useNotificationService =
            findViewById<CheckBox>(R.id.check_use_notification_service_override)

        PreferencesUtils.putBoolean(
            c,
            CoziPreferenceKey.DEBUGGING_TOOLS_USE_NOTIFICATION_SERVICE_VALUE,
            useNotificationService?.isChecked ?: false
        )

        PreferencesUtils.putLong(
            c,
            CoziPreferenceKey.DEBUGGING_TOOLS_APP_TELL_A_FRIEND_OVERRIDE_RUNS_VALUE,
            getLongFromEdit(R.id.prompt_tell_a_friend_runs_override)
        )

        val shouldUseAppRatingOverride =
            findViewById<CheckBox>(R.id.check_use_prompt_time_override)

        PreferencesUtils.putBoolean(
            c,
            CoziPreferenceKey.DEBUGGING_TOOLS_USE_APP_RATING_OVERRIDE,
            shouldUseAppRatingOverride?.isChecked ?: false
        )
        // Uses getValueFromEdit, so an empty or unparsable field is passed as -1; DFPAdapter
        // decides how -1 is treated.
        DFPAdapter.setInterstitialInterval(c, getValueFromEdit(R.id.interstitalInterval))

        val applyTestAdFlag = findViewById<CheckBox>(R.id.check_use_test_ad_flag)
        PreferencesUtils.putBoolean(
            c,
            CoziPreferenceKey.DEBUGGING_TOOLS_USE_TEST_AD_TAG,
            applyTestAdFlag?.isChecked ?: false
        )
        // Uses the same -1 fallback as the interstitial interval and hands the value to
        // AdvertisingThread.
        AdvertisingThread.setAdInterval(c, getValueFromEdit(R.id.adRotationInterval))
    }

    /**
     * Fixed answers to superclass hooks: this screen reports no data types and does nothing on
     * error checks or error dialog dismissal.
     */
    override fun getAdvertisingProductArea() = "default"
    override fun checkForErrors() {}
    override fun getDataTypes(): Array<ResourceState.CoziDataType>? {
        return null
    }

    override fun updateErrorDialogDismissed() {}
    /**
     * Inflates the two-part layout, fills in version and build info, wires every button and
     * Compose view, then loads each debug widget from the same key and default that onPause saves
     * with.
     */
    private fun setupViews() {
        setContentView(
            R.layout.debugging_tools,
            R.layout.debugging_tools_content
        )
        //version code
        val versionCodeTextView = findViewById<TextView>(R.id.version_code)
        // Stays 0 if the package lookup throws, so the label then shows version 0.
        var versionCode = 0
        try {
            val pm = packageManager
            val pi = pm.getPackageInfo(packageName, 0)
            versionCode = pi.versionCode
        } catch (e: Exception) {
            LogUtils.e(this, LOG_TAG, "problem retrieving package info", e)
        }
        var versionCodeString: String = resources.getString(R.string.label_version)
        versionCodeString += " $versionCode"
        var versionServicesHost: String? = resources.getString(R.string.label_services)
        versionServicesHost += (" "
                + RestCaller.REST_CALLER.getServicesHost(this))
        // The result reads "<label_version> 57;<label_services> <host>" for a version code of 57
        // and whatever host RestCaller reports for this context.
        versionCodeString += ";$versionServicesHost"
        versionCodeTextView?.text = versionCodeString
        val gitHashTextView = findViewById<TextView>(R.id.internal_version)
        gitHashTextView?.text = getString(
            R.string.header_internal_version,
            getString(R.string.git_hash)
        )
        // Clears the transaction cache, then deletes every file that fileList reports in the app's
        // internal files directory.
        val clearCachesButton : View? = findViewById(R.id.clear_cache)
        clearCachesButton?.setOnClickListener(View.OnClickListener {
            val c = TransactionCache.getInstance(this.applicationContext)
            c.clearCache()
            //call this so all dynamic caches are deleted
            for (fileName in fileList()) {
                deleteFile(fileName)
            }
        })

        val setLoveDialogRiskDays : View? = findViewById(R.id.set_love_dialog_risk_days)
        setLoveDialogRiskDays?.setOnClickListener(View.OnClickListener {
            val currentDate = Date()
            // Back-dates the last love-dialog time by LOVE_DIALOG_RISK_DAYS, which is 365 days or
            // 31,536,000,000 ms, so LoveDialogHandler sees the dialog as last shown a year ago.
            LoveDialogHandler.setLastTimeDialogShow(
                this,
                Date(currentDate.time - LOVE_DIALOG_RISK_DAYS)
            )
        })

        val setLoveDialogFanDays : View = findViewById<View>(R.id.set_love_dialog_fan_days)!!
        setLoveDialogFanDays.setOnClickListener(View.OnClickListener {
            val currentDate = Date()
            // Works like the risk-days button, but uses LOVE_DIALOG_FAN_DAYS, which is 120 days or
            // 10,368,000,000 ms before now.
            LoveDialogHandler.setLastTimeDialogShow(
                this,
                Date(currentDate.time - LOVE_DIALOG_FAN_DAYS)
            )
        });

        val composeView: ComposeView? = findViewById(R.id.featureFlags)
        // Feature names are read inside the composition, and each row observes its own flag
        // through the view model's observeBooleanFeature.
        composeView?.setContent {
            val featureNames = debuggingViewModel.getFeatureNames()
            FeatureFlagColumn(
                features = featureNames,
                observeBooleanFeature = debuggingViewModel::observeBooleanFeature
            )
        }
        val composeServicesTest: ComposeView? = findViewById(R.id.services_test)
        composeServicesTest?.setContent {
            // The trailing lambda launches the image picker registered above, and the picker's
            // result feeds changeProfilePicture.
            ServicesTestScreen(debuggingViewModel, AccountInfoProvider.getInstance(this@DebugActivity)) {
                getUserPhotoContent.launch("image/*")
            }
        }
        val activity = this
        // The callback can run on every flag change. The meal planner entry is visible only while
        // the flag is on. The click listener is attached the first time the flag is on, and
        // hasOnClickListeners stops repeated true values from adding more listeners.
        debuggingViewModel.observeBooleanFeature(FeatureFlag.MealPlanner) {
            val mealPlanner = findViewById<View>(R.id.go_to_meal_planner)
            mealPlanner?.run {
                visibility = if (it) View.VISIBLE else View.GONE
                if (it && !hasOnClickListeners()) {
                    setOnClickListener {
                        val i = Intent(activity, MealPlannerActivity::class.java)
                        startActivity(i)
                    }
                }
            }
        }

        val networkTest: View? = findViewById(R.id.test_meal_planner_endpoints)
        networkTest?.setOnClickListener {
            // Despite the view id, this button opens MainActivityV2.
            val i = Intent(activity, MainActivityV2::class.java)
            startActivity(i)
        }

        val resetAccount: View? = findViewById(R.id.reset_account_holder)
        resetAccount?.setOnClickListener{
            val context = activity
            // Clears the calendar ETag and interstitial preference files, then opens
            // CalendarActivity with the extra onboardingStartKey set to the string form of
            // CreatorWelcome.
            PreferencesUtils.clearPreferenceFile(context, CoziPreferenceFile.CALENDAR_ETAGS)
            PreferencesUtils.clearPreferenceFile(context, CoziPreferenceFile.INTERSTITIAL)
            val bundleOfInfo = Bundle()
            bundleOfInfo.putString("onboardingStartKey", OnboardingScreenType.CreatorWelcome.toString())
            val intent = Intent(context, CalendarActivity::class.java)
            intent.putExtras(bundleOfInfo)
            activity.startActivity(intent)
        }

        val resetFamilyMember : View? = findViewById(R.id.reset_family_member)
        resetFamilyMember?.setOnClickListener{
            val context = activity
            // Same reset as the account holder button, except that the onboarding start key
            // carries MemberWelcome.
            PreferencesUtils.clearPreferenceFile(context, CoziPreferenceFile.CALENDAR_ETAGS)
            PreferencesUtils.clearPreferenceFile(context, CoziPreferenceFile.INTERSTITIAL)
            val bundleOfInfo = Bundle()
            bundleOfInfo.putString("onboardingStartKey", OnboardingScreenType.MemberWelcome.toString())
            val intent = Intent(context, CalendarActivity::class.java)
            intent.putExtras(bundleOfInfo)
            activity.startActivity(intent)
        }

        val viewLinkExpire : View? = findViewById(R.id.view_link_expire)
        viewLinkExpire?.setOnClickListener{
            MagicLinkHandler.navigateToMagicLinkSessionExpired(activity)
        }
        val c = this

        // Enable ads
        val checkEnableAds = findViewById<CheckBox>(R.id.check_enable_ads)
        // Each widget below is loaded with the key and default that onPause uses when saving it,
        // so its state survives the round trip.
        val enableAds = PreferencesUtils.getBoolean(c, CoziPreferenceKey.DEBUGGING_TOOLS_SHOW_ADS, false)
        checkEnableAds?.setChecked(enableAds)

        // Enable live logging
        val checkEnableLiveLogs = findViewById<CheckBox>(R.id.check_enable_live_logs)
        val enableLiveLogs =
            PreferencesUtils.getBoolean(c, CoziPreferenceKey.DEBUGGING_TOOLS_ENABLE_LIVE_LOGS, false)
        checkEnableLiveLogs?.setChecked(enableLiveLogs)

        // Uuid for the tracing feature, stored as a string.
        val uuidTextView = findViewById<TextView>(R.id.cozi_trace_id)
        // Shows an empty string until a trace ID exists; onPause creates one when live logs are
        // checked.
        val uuidString =
            PreferencesUtils.getString(c, CoziPreferenceKey.DEBUGGING_TOOLS_TRACE_ID, "")
        uuidTextView?.text = uuidString

        // Clear GDPR
        val clearGDPR : View? = findViewById(R.id.clear_gdpr)
        clearGDPR?.setOnClickListener(View.OnClickListener {
            clearGdpr()
        });

        val cobrandOverride = findViewById<EditText>(R.id.cobrand_override)
        val useCobrandOverride = findViewById<CheckBox>(R.id.check_use_cobrand_override)
        val applyTestAdFlag = findViewById<CheckBox>(R.id.check_use_test_ad_flag)
        val adInterstitial = findViewById<EditText>(R.id.interstitalInterval)
        val adRotation = findViewById<EditText>(R.id.adRotationInterval)
        val pushRegistrationService = findViewById<EditText>(R.id.notification_service_override)
        val useNotificationService = findViewById<CheckBox>(R.id.check_use_notification_service_override)
        val promptTellFriendTimes = findViewById<EditText>(R.id.prompt_tell_a_friend_runs_override)
        val useAppRatingOverride = findViewById<CheckBox>(R.id.check_use_prompt_time_override)
        val debugUpdateOptions = findViewById<Spinner>(R.id.debugUpdate)
        // Show the branch name

        var branchName = getString(R.string.gitBranch)

        // Replaces the text set earlier with the same hash line, followed by a newline and the
        // branch name.
        gitHashTextView?.text = getString(
            R.string.header_internal_version,
            getString(R.string.git_hash)
        ) + " \n" + branchName

        // Shows 16 when nothing has been saved yet; onPause then stores whatever the field holds.
        promptTellFriendTimes?.setText(
            PreferencesUtils.getLong(
                c,
                CoziPreferenceKey.DEBUGGING_TOOLS_APP_TELL_A_FRIEND_OVERRIDE_RUNS_VALUE,
                16L
            ).toString()
        )

        useAppRatingOverride?.isChecked = PreferencesUtils.getBoolean(
            c,
            CoziPreferenceKey.DEBUGGING_TOOLS_USE_APP_RATING_OVERRIDE,
            false
        )

        // Populate showing co-brand override data
        cobrandOverride?.setText(
            PreferencesUtils.getString(
                c,
                CoziPreferenceKey.DEBUGGING_TOOLS_COBRAND_OVERRIDE_VALUE,
                ""
            )
        )

        useCobrandOverride?.setChecked(
            PreferencesUtils.getBoolean(
                c,
                CoziPreferenceKey.DEBUGGING_TOOLS_USE_COBRAND_OVERRIDE,
                false
            )
        )

        applyTestAdFlag?.setChecked(
            PreferencesUtils.getBoolean(
                c,
                CoziPreferenceKey.DEBUGGING_TOOLS_USE_TEST_AD_TAG,
                false
            )
        )

        // Shows 3600000 when no value is stored for this key.
        pushRegistrationService?.setText(
            PreferencesUtils.getLong(
                c,
                CoziPreferenceKey.DEBUGGING_TOOLS_NOTIFICATION_SERVICE_VALUE,
                3600000L
            ).toString()
        )

        useNotificationService?.isChecked =
            PreferencesUtils.getBoolean(
                c,
                CoziPreferenceKey.DEBUGGING_TOOLS_USE_NOTIFICATION_SERVICE_VALUE,
                false
            )

        // These two fields are read and written through DFPAdapter and AdvertisingThread, not
        // PreferencesUtils, so their storage format belongs to those classes.
        adInterstitial?.setText(DFPAdapter.getInterstitialInterval(c).toString())
        adRotation?.setText(AdvertisingThread.getAdInterval(c).toString())

        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.debug_update_options,
            android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        debugUpdateOptions?.adapter = adapter
        val preferences = getSharedPreferences(
            CoziPreferenceFile.DEBUG_UPDATE_MESSAGE.fileName,
            Context.MODE_PRIVATE
        )
        // The spinner is restored only when a device key is stored; otherwise it stays on its
        // first item. ArrayAdapter.getPosition returns -1 for text that is not among the resource
        // options.
        if (preferences.contains(CoziPreferenceKey.DEBUG_UPDATE_MESSAGE_DEVICE_KEY.preferenceKey)) {
            val position = adapter.getPosition(
                preferences.getString(
                    CoziPreferenceKey.DEBUG_UPDATE_MESSAGE_DEVICE_KEY.preferenceKey,
                    DEBUG_UPDATE_OPTIONS_DEFAULT_OPTION
                )
            )
            debugUpdateOptions?.setSelection(position)
        }
        // A spinner reports a selection when it is first laid out, so this listener also runs for
        // the initial or restored item. Choosing the "normal" option clears the whole
        // DEBUG_UPDATE_MESSAGE file, and any other option is stored as the device key text.
        debugUpdateOptions?.onItemSelectedListener =
            object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    if (view != null) {
                        // The item view's displayed text is used instead of the adapter item, so
                        // the stored value is the label exactly as shown.
                        val text = (view as TextView).text.toString()
                        if (DEBUG_UPDATE_OPTIONS_DEFAULT_OPTION == text) {
                            PreferencesUtils.clearPreferenceFile(
                                this@DebugActivity,
                                CoziPreferenceFile.DEBUG_UPDATE_MESSAGE
                            )
                        } else {
                            PreferencesUtils.putString(
                                this@DebugActivity,
                                CoziPreferenceKey.DEBUG_UPDATE_MESSAGE_DEVICE_KEY,
                                text
                            )
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        // Computed once per setupViews as one day, 86,400,000 ms, before now. The button label
        // shows this time and a click stores this same value. A screen left open for hours
        // therefore stores a time more than a day before the click.
        val toSave = System.currentTimeMillis() - 24 * 60 * 60 * 1000
        val saveInterstitialButton = findViewById<Button>(R.id.button_interstitial_test)!!
        saveInterstitialButton.text = getInterstitialButtonText(toSave)

        val setInterstitialShownNow =
            findViewById<Button>(R.id.button_interstitial_test)
        setInterstitialShownNow?.setOnClickListener {
            PreferencesUtils.putLong(
                this,
                CoziPreferenceKey.INTERSTITIAL_SHOWN_TIME,
                toSave
            )
        }
    }

    private fun getInterstitialButtonText(toSave: Long): String {
        val dateString = DateFormats.yearMonthTimeWithTToString(Date(toSave))
        return getString(R.string.button_test_interstitial, dateString)
    }

    private fun clearGdpr() {
        GDPRUtils.clearStatus(this)
    }

    override fun getButtonsToCobrand(): IntArray {
        // Button ids handed to the superclass cobranding hook; of these, only clear_cache is wired
        // up in this file.
        return intArrayOf(R.id.clear_cache, R.id.dump_cache)
    }

    /**
     * Sets the month view and birthdays upsell and tips flags to false and clears the shopping
     * mode upsell file, so those prompts read as not yet shown. The View parameter lets the method
     * be bound from a layout onClick attribute.
     */
    @Suppress("UNUSED_PARAMETER")
    fun buttonClearTourFlags(view: View?) {
        val context = this
        PreferencesUtils.putBoolean(
            context, CoziPreferenceKey.MONTH_VIEW_UPSELL_SHOWN, false)
        PreferencesUtils.putBoolean(
            context, CoziPreferenceKey.BIRTHDAYS_UPSELL_SHOWN, false)
        PreferencesUtils.putBoolean(
            context, CoziPreferenceKey.COZI_GOLD_SHOWN_MONTH_VIEW_TIPS, false)
        PreferencesUtils.putBoolean(
            context, CoziPreferenceKey.COZI_GOLD_SHOWN_BIRTHDAYS_TIPS, false)

        PreferencesUtils.clearPreferenceFile(context, CoziPreferenceFile.SHOPPING_MODE_UPSELL)
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonLogPreferences(view: View?) {
        val context = this
        // Writes the full preferences dump as a single debug log entry through LogUtils.
        LogUtils.d(context, LOG_TAG, PreferencesUtils.preferencesToString(context))
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonCrashApp(view: View?) {
        LogUtils.d(this, LOG_TAG, "Crashing Cozi app on purpose with NPE")
        // The exception is thrown from a click handler and nothing catches it, so the app crashes
        // right after the log line is written.
        throw NullPointerException("Intentional NPE")
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonRefreshClientConfig(view: View?) {
        ClientConfigurationProvider.getInstance(this).refresh()
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonOpenCustomUri(view: View?) {
        // Sends a VIEW intent for the app's own recipebox deep link, so it is resolved through the
        // normal intent routing as it would be from outside.
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse("cozi://openapp/recipebox")
        startActivity(i)
    }

    @Suppress("UNUSED_PARAMETER")
    fun buttonKickNotificationService(view: View?) {
        // Asks the notification scheduler to start its work request on demand.
        CoziNotificationScheduler.startNotificationWorkRequest(this)
    }

    override fun useSponsorshipBar(): Boolean {
        return true
    }

    companion object {
        private const val LOG_TAG = "DebugActivity"
        /**
         * Must match the label in debug_update_options exactly, because the selection listener
         * compares the displayed text with this constant.
         */
        private const val DEBUG_UPDATE_OPTIONS_DEFAULT_OPTION = "normal"
        /**
         * Both offsets are milliseconds computed in Long. 365 days is 31,536,000,000 ms, beyond
         * the Int range, so the L suffix on the first factor keeps the product from overflowing.
         */
        private const val LOVE_DIALOG_RISK_DAYS: Long = 365L * 24 * 3600 * 1000
        private const val LOVE_DIALOG_FAN_DAYS = 120L * 24 * 3600 * 1000
    }
}
