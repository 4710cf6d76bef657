/*
 * Decides where the app goes on launch. It records any opening link and hands a bare link that
 * parses to a deep link over to the application's loader. Otherwise, when a deep link entity is
 * attached or credentials verify, it shows a loading screen while the view model asks for
 * permissions and loads account data. A deep link can first raise an account-switch dialog, and
 * the answer decides whether the current session is cleared. Control runs checkPermissions, then
 * loadData, then navigate, which opens either the requested class or the last viewed area and
 * finishes this activity. The companion holds a process-wide flag that navigate sets and onSignOut
 * clears.
 */
package com.cyrazo.android.main.launcher

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.activity.CoziBaseActivity
import com.cyrazo.android.compose.components.CoziLoading
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.ui.theme.AppTheme
import com.cyrazo.android.data.AccountInfoProvider
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.ExternalCalendarProvider
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.data.rest.RestCaller
import com.cyrazo.android.deeplink.DeepLinkHandler
import com.cyrazo.android.deeplink.magiclink.MagicLinkHandler
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.home.home.TodayActivity
import com.cyrazo.android.home.lists.ListsActivity
import com.cyrazo.android.activity.fragment.NavigationFragment
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.android.util.AdvertisingUtils
import com.cyrazo.android.util.AppsFlyerUtils
import com.cyrazo.android.util.GDPRUtils
import com.cyrazo.android.util.IterableHelper
import com.cyrazo.data.analytics.AnalyticsUtils
import com.cyrazo.data.analytics.SegmentAnalyticsImpl
import com.cyrazo.data.model.deeplink.DeepLinkEntity
import com.cyrazo.data.repository.featureflags.FeatureFlagRepository
import com.cyrazo.data.util.LogUtils
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import com.newrelic.agent.android.NewRelic
import dagger.hilt.android.AndroidEntryPoint
import org.json.JSONObject
import javax.inject.Inject

@AndroidEntryPoint
class LoadingActivity : Hilt_LoadingActivity() {
    private val viewModel: LoadingViewModel by viewModels()

    /**
     * Set from the CLASS_TO_START extra. When it is non-null, navigate opens this class instead of
     * the last viewed area and adds mClassToStartExtras if present.
     */
    var mClassToStart: Class<*>? = null
    var mClassToStartExtras: Bundle? = null
    
    @Inject
    lateinit var featureFlagRepository: FeatureFlagRepository
    
    /**
     * Only initialized inside the credentials-or-deep-link branch of onCreate. checkPermissions is
     * reachable only from that branch, so the launcher is always set when it is used.
     */
    private lateinit var postNotificationsLauncher: ActivityResultLauncher<Array<String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBar()

        val bundle = intent.extras
        if (bundle != null) {
            mClassToStart = bundle.getSerializable(CLASS_TO_START) as Class<*>?
            mClassToStartExtras = bundle[CLASS_TO_START_EXTRAS] as Bundle?
        }

        // A link the app was opened with is held for the area this opens (its NavigationHandler
        // routes it), also when a sign-in or sign-up comes first.
        CoziBaseActivity.setLaunchUri(intent.data)
        // Read under the entity's own class name. When it is present it skips the credential check
        // and routes through the switch prompt below.
        val deepLink = intent.getParcelableExtra<DeepLinkEntity>(DeepLinkEntity::class.java.name)
        // The manifest sends every link here: a magic link signs its member in through the loader
        // CoziApplication starts for it, as when AppsFlyer reports the link.
        if (deepLink == null && intent.data?.let { DeepLinkHandler.getDeepLinkEntity(it) } != null) {
            // Reached only when no entity is attached but the URI parses to one. The activity
            // finishes at once without showing anything.
            CoziApplication.performOnDeepLinking(intent, this)
            return finish()
        }

        if (deepLink != null || ActivityUtils.verifyCredentials(this)) {
            // Registered during onCreate as the Activity Result API requires. Whatever the user
            // grants or denies, the callback goes on to loadData.
            postNotificationsLauncher =
                registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                    loadData()
                }
            setContent {
                AppTheme {
                    CoziLoading(
                        modifier = Modifier.background(Color.White),
                    )
                    // True while the view model wants the switch prompt. The dialog is drawn over
                    // the loading indicator.
                    val promptDialog = viewModel.accountSwitchFlow.collectAsStateWithLifecycle()
                    CoziDialog(
                        showDialog = promptDialog.value,
                        title = stringResource(R.string.ml_ad_title),
                        description = stringResource(R.string.ml_ad_message),
                        confirmText = stringResource(R.string.button_continue),
                        cancelText = stringResource(R.string.button_cancel),
                        onConfirmation = {
                            viewModel.dismissPromptDialog()
                            if (deepLink != null) {
                                // Confirming with a deep link drops any requested class, so
                                // navigate falls back to the last viewed area.
                                mClassToStart = null
                                mClassToStartExtras = null
                            }
                            checkPermissions()
                        },
                        onCancel = {
                            viewModel.dismissPromptDialog()
                            if (deepLink != null) {
                                // Cancelling passes logOut as true, so clearSession runs as part
                                // of handling the link.
                                handleDeepLink(deepLink, true)
                            }
                        },
                    )
                }
            }
            if (deepLink == null) {
                LogUtils.d(TAG, "check permissions")
                checkPermissions()
            } else {
                LogUtils.d(TAG, "got a deep link")
                // promptSwitchDialog returns false when no prompt is raised, and then the link is
                // handled at once without clearing the session. Otherwise the dialog callbacks
                // carry the flow on.
                if (!viewModel.promptSwitchDialog()) {
                    handleDeepLink(deepLink, false)
                }
            }
        }
    }

    /**
     * Order matters here. onSignOut resets the cached providers first. Then stored non-credential
     * data, the remembered calendar view (set back to agenda) and the consent status are cleared.
     */
    private fun clearSession() {
        LogUtils.d(TAG, "clearSession")
        onSignOut(this)
        LogUtils.d(TAG, "clearSession reset providers")
        ActivityUtils.ACCOUNT_FACADE.clearNonCredentialUserData(this, RestCaller.REST_CALLER)
        LogUtils.d(TAG, "clearSession clear non credential user data")
        CalendarActivity.setViewLast(this, CalendarActivity.SelectedCalViewEnum.AGENDA_VIEW)
        LogUtils.d(TAG, "clearSession set agenda as last view")
        GDPRUtils.clearStatus(this)
        LogUtils.d(TAG, "clearSession clear gdpr")
    }

    /**
     * The view model gets three callbacks. The first is an optional pre-step, which is
     * clearSession only when logOut is true. The second restarts the permission and loading flow,
     * and the third opens the expired magic-link screen.
     */
    private fun handleDeepLink(deepLink: DeepLinkEntity, logOut: Boolean) {
        viewModel.handleDeepLink(
            deepLink,
            if (logOut) ::clearSession else null,
            {
                LogUtils.d(TAG, "recreate login activity after sign in")
                checkPermissions()
            },
            {
                LogUtils.d(TAG, "go to expired magic link")
                MagicLinkHandler.navigateToMagicLinkSessionExpired(this)
            },
        )
    }

    private fun checkPermissions() {
        // The view model either calls loadData directly or passes in a list of permissions to
        // request. Requesting them leads back to loadData through the launcher's callback.
        viewModel.checkPermissions(::loadData) {
            postNotificationsLauncher.launch(it.toTypedArray())
        }
    }

    private fun setupStatusBar() {
        val clientConfigurationProvider: ClientConfigurationProvider =
            ClientConfigurationProvider.getInstance(this)

        val window: Window = window
        // statusBarColor only takes effect while the window draws system bar backgrounds, which
        // this flag turns on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = clientConfigurationProvider.titleBarColor
    }

    private fun loadData() {
        // preLoadingTask sets up the device id, analytics, ads and monitoring before the data
        // loads. onSuccess receives the account person or null, and always ends in navigate.
        viewModel.loadRequiredData(
            preLoadingTask = {
                PreferencesUtils.getOrCreateAndGetDeviceId(application)
                SegmentAnalyticsImpl.getInstance(application)
                AdvertisingUtils.initAdsAPI(application)
                NewRelic
                    .withApplicationToken("YOUR_NEW_RELIC_APP_TOKEN")
                    .start(application)
            },
            onSuccess = {
                if (it != null) {
                    // Tracking tools are configured only when an account person came back.
                    // Navigation happens either way.
                    AnalyticsUtils.setupSegment(
                        this,
                        ActivityUtils.ACCOUNT_FACADE.getCredentials(this),
                        AccountInfoProvider.getInstance(this).accountInfo,
                        it,
                    )
                    IterableHelper.setupIterable(this, it.accountPersonId)
                    AppsFlyerUtils.setupAppsFlyer(it.accountPersonId, this)
                }

                navigate()
            },
            {
                // This callback signs out and shows the expired magic-link screen. The last
                // callback only clears the session.
                clearSession()
                MagicLinkHandler.navigateToMagicLinkSessionExpired(this)
            },
            ::clearSession,
        )
    }

    private val lastViewedScreen: Intent
        get() {
            // Accounts without gold always land on Today, because the stored area is only honoured
            // when a gold subscription exists.
            var navigationArea = NavigationFragment.NavigationArea.TODAY
            val context = this
            val lastNavigationArea = PreferencesUtils.getString(
                context,
                CoziPreferenceKey.LAST_NAVIGATION_AREA,
                "TODAY",
            )

            val goldSubscription = SubscriptionProvider.getInstance(context).goldSubscription
            if (goldSubscription != null) {
                // valueOf throws for an unknown or empty name, and the error is logged while Today
                // stays selected. For example, a stored "MEALS" with gold gives the meals intent,
                // and a stored "FOO" gives Today.
                try {
                    navigationArea =
                        NavigationFragment.NavigationArea.valueOf(lastNavigationArea.orEmpty())
                } catch (e: Exception) {
                    LogUtils.log(TAG, e.message, e)
                }
            }
            return when (navigationArea) {
                NavigationFragment.NavigationArea.CALENDAR -> {
                    val calendarIntent = CoziApplication.getCalendarItemsIntent(this)
                    // Viewing the calendar item list is tracked when the intent is built, before
                    // the activity starts.
                    CalendarActivity.trackViewCalendarItemList(this)
                    calendarIntent
                }

                // All three list areas open the lists screen on the shopping list type.
                NavigationFragment.NavigationArea.LISTS,
                NavigationFragment.NavigationArea.SHOPPING,
                NavigationFragment.NavigationArea.TODO,
                -> {
                    ListsActivity.getListsIntent(
                        this,
                        ListsActivity.ListTypeEnum.SHOPPING,
                    )
                }
                NavigationFragment.NavigationArea.MEALS ->
                    CoziApplication.getMealsIntent(this)


                NavigationFragment.NavigationArea.TODAY -> CoziApplication.getTodayIntent(this)


                NavigationFragment.NavigationArea.BIRTHDAYS ->
                    TodayActivity.getBirthdaysIntent(this)
                else -> CoziApplication.getTodayIntent(this)
            }
        }

    private fun processPotentialPushNotification(
        currentIntent: Intent?,
        futureIntent: Intent,
    ) {
        // Only the extras of the launching intent are read. Any URI found there becomes the data
        // of the intent about to start.
        if (currentIntent != null) {
            // process itbl data
            val data = currentIntent.extras
            if (data != null) {
                val action = parsePushExtrasToAction(data)
                if (action != null) {
                    futureIntent.data = action
                }
            }
        }
    }

    private fun parsePushExtrasToAction(bundle: Bundle): Uri? =
        try {
            // The itbl extra holds JSON text, and its defaultAction.data string is parsed as the
            // URI. Any exception while reading or parsing yields null, so no data is set.
            val data = bundle.getString("itbl")
            val root = if (data != null) JSONObject(data) else null
            val defaultAction = root?.optJSONObject("defaultAction")

            val url = defaultAction?.optString("data")
            Uri.parse(url)
        } catch (ex: Exception) {
            null
        }

    private fun navigate() {
        val intent: Intent
        // Set before the next screen starts, so isRequiredAccountDataLoaded reports true until
        // onSignOut clears it.
        isRequiredAccountDataLoaded = true
        val classToStart = mClassToStart

        // An explicit class always wins. Push payloads and FROM_LAUNCH_ACTIVITY apply only to the
        // last-viewed fallback.
        if (classToStart != null) {
            intent = Intent(this, classToStart)
            if (mClassToStartExtras != null) {
                intent.putExtras(mClassToStartExtras!!)
            }
        } else {
            intent = lastViewedScreen
            intent.putExtra(FROM_LAUNCH_ACTIVITY, true)

            processPotentialPushNotification(this.intent, intent)
        }

        startActivity(intent)
        // Finishing removes this loading screen from the back stack, so going back does not return
        // to it.
        finish()
    }

    companion object {
        private const val TAG = "Loading"

        const val CLASS_TO_START: String = "class_to_start"
        const val CLASS_TO_START_EXTRAS: String = "class_to_start_extras"

        const val FROM_LAUNCH_ACTIVITY: String = "FROM_LAUNCH_ACTIVITY"

        /**
         * Lives in the companion, so it is shared by the whole process rather than by one activity
         * instance.
         */
        private var isRequiredAccountDataLoaded: Boolean = false

        fun isRequiredAccountDataLoaded(): Boolean {
            return isRequiredAccountDataLoaded
        }

        /**
         * Clears the loaded flag first and then resets each cached provider with the given
         * nullable context. clearSession calls this before wiping stored data.
         */
        fun onSignOut(context: Context?) {
            LogUtils.d("LogOut", "1 onSignOut " + isRequiredAccountDataLoaded())
            isRequiredAccountDataLoaded = false
            AccountPersonProvider.getInstance(context).reset()
            ClientConfigurationProvider.getInstance(context).reset()
            AccountInfoProvider.getInstance(context).reset()
            SubscriptionProvider.getInstance(context).reset()
            ExternalCalendarProvider.getInstance(context).reset()
            LogUtils.d("LogOut", "1 onSignOut end")
        }
    }
}
