package com.cyrazo.android.account

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.cyrazo.android.AppTest
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.account.AccountScreens.started
import com.cyrazo.android.activity.Authenticate
import com.cyrazo.android.activity.SignUp
import com.cyrazo.android.data.AccountInfoProvider
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.deeplink.magiclink.MagicLinkExpireActivity
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.home.home.TodayActivity
import com.cyrazo.android.home.lists.ListsActivity
import com.cyrazo.android.main.launcher.LoadingActivity
import com.cyrazo.android.onboarding.OnboardingScreenType
import com.cyrazo.android.testWorkManager
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.model.ClientStatus
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start and its account, through the screens as the app joins them,
 * against the server replacement.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app = AppTest.app
    private val server = AppTest.start()

    @Before
    fun device() {
        AccountScreens.freshDevice()
        AppTest.testWorkManager()
    }

    @After
    fun stop() = server.stop()

    /** The launcher finds no account, the sign-up screen makes one on the server and opens the calendar. */
    @Test
    fun signUpFromTheLauncherStoresTheAccountAndOpensTheCalendar() {
        AppTest.launch<LoadingActivity>(AppTest.launcher())
        val signUp = AppTest.launch<SignUp>(started(SignUp::class.java)!!)
        signUp.findViewById<EditText>(R.id.edit_first_name)!!.setText("Ann")
        signUp.findViewById<EditText>(R.id.edit_email)!!.setText("ann@example.com")
        signUp.findViewById<EditText>(R.id.edit_password)!!.setText("secret1")
        signUp.findViewById<View>(R.id.btn_signup)!!.performClick()
        AccountScreens.mailCheckAnswers(signUp, "")

        val next = started(CalendarActivity::class.java)
        assertNotNull(next)
        assertTrue(next!!.getBooleanExtra(SignUp::class.java.name, false))
        val credentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(app)!!
        assertEquals("ann@example.com", credentials.username)
        val persons = AppTest.serverGet(server, "api/ext/2004/${credentials.accountId}/account/person/")
        assertEquals(listOf("Ann"), persons.map { it.path("name").asText() })
        assertEquals("ann@example.com", persons[0].path("email").asText())
    }

    /** Under TalkBack the sign-up's terms open a dialog of their links, which a turn of the device keeps. */
    @Test
    fun talkBackLinksDialogOfTheSignUpOutlivesATurnOfTheDevice() {
        AppTest.launch<LoadingActivity>(AppTest.launcher())
        val signUp = Robolectric.buildActivity(SignUp::class.java, started(SignUp::class.java)!!).setup()
        shadowOf(signUp.get().getSystemService(AccessibilityManager::class.java)).setTouchExplorationEnabled(true)
        signUp.get().findViewById<View>(R.id.view_terms)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        signUp.recreate()
        assertNotNull(signUp.get().supportFragmentManager.findFragmentByTag("CoziTalkBackLinks"))
    }

    /** Sign-up's error path: an e-mail that has an account (with another password) gets the duplicate-e-mail dialog. */
    @Test
    fun signUpWithARegisteredEmailShowsTheDuplicateEmailDialog() {
        server.createAccount("ann@example.com", "another1", "The Smiths")
        val signUp = AppTest.launch<SignUp>(Intent(app, SignUp::class.java))
        signUp.findViewById<EditText>(R.id.edit_first_name)!!.setText("Ann")
        signUp.findViewById<EditText>(R.id.edit_email)!!.setText("ann@example.com")
        signUp.findViewById<EditText>(R.id.edit_password)!!.setText("secret1")
        signUp.findViewById<View>(R.id.btn_signup)!!.performClick()
        AccountScreens.mailCheckAnswers(signUp, "")

        AppTest.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains(app.getString(R.string.message_signup_duplicate_email_title)))
        assertNull(ActivityUtils.ACCOUNT_FACADE.getCredentials(app))
    }

    /** From the launcher's sign-up screen and its link, a wrong password shows the sign-in error, the right one opens Today through the loader. */
    @Test
    fun signInFromTheLauncherRejectsAWrongPasswordAndOpensTodayWithTheRightOne() {
        val accountId = server.createAccount("ann@example.com", "secret1", "The Smiths")
        AppTest.launch<LoadingActivity>(AppTest.launcher())
        val signUp = AppTest.launch<SignUp>(started(SignUp::class.java)!!)
        signUp.findViewById<EditText>(R.id.edit_email)!!.setText("ann@example.com")
        AccountScreens.tapLink(signUp.findViewById(R.id.link_login)!!)
        val authenticate = AppTest.launch<Authenticate>(started(Authenticate::class.java)!!)
        assertEquals("ann@example.com", authenticate.findViewById<EditText>(R.id.username)!!.text.toString())

        authenticate.findViewById<EditText>(R.id.password)!!.setText("wrong1")
        authenticate.findViewById<View>(R.id.login)!!.performClick()
        val error = authenticate.findViewById<TextView>(R.id.authenticate_error)!!
        AppTest.await { error.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.message_authenticate_error), error.text.toString())
        assertNull(ActivityUtils.ACCOUNT_FACADE.getCredentials(app))

        authenticate.findViewById<EditText>(R.id.password)!!.setText("secret1")
        authenticate.findViewById<View>(R.id.login)!!.performClick()
        val loader = started(LoadingActivity::class.java)
        assertNotNull(loader)
        assertEquals(accountId, ActivityUtils.ACCOUNT_FACADE.getCredentials(app)!!.accountId)
        AccountScreens.framesOnlyAsTheClockMoves()
        AppTest.launch<LoadingActivity>(loader!!)
        assertNotNull(started(TodayActivity::class.java))
    }

    /**
     * The loader fetches configuration, account, members and subscriptions, then
     * opens the area: a Gold account goes back to its last area from the launcher, marked as a launch.
     */
    @Test
    fun loaderFetchesTheAccountAndGoldAccountsReturnToTheirLastArea() {
        AccountScreens.framesOnlyAsTheClockMoves()
        val accountId = AppTest.signIn(server)
        server.giveSubscription(accountId, "cozi_gold", "gold_annual")
        PreferencesUtils.putString(app, CoziPreferenceKey.LAST_NAVIGATION_AREA, "LISTS")
        AppTest.launch<LoadingActivity>(AppTest.launcher())
        val lists = started(ListsActivity::class.java)
        assertNotNull(lists)
        assertTrue(lists!!.getBooleanExtra(LoadingActivity.FROM_LAUNCH_ACTIVITY, false))
        assertEquals(listOf("The Smiths"), AccountPersonProvider.getInstance(app).accountPersons.map { it.mName })
        assertEquals("The Smiths", AccountInfoProvider.getInstance(app).account.name)
        assertTrue(ClientConfigurationProvider.getInstance(app).canAccessFeature(ClientConfiguration.Feature.AdFree))
    }

    /**
     * An invited member taps the magic link in their mail while the app shows its
     * sign-up screen, or on a cold start; the invitation signs them in and the calendar opens their onboarding.
     */
    @Test
    fun magicLinkSignsTheInvitedMemberInWhileTheAppRuns() = magicLinkSignsBobIn(whileRunning = true)

    @Test
    fun magicLinkSignsTheInvitedMemberInOnAColdStart() = magicLinkSignsBobIn(whileRunning = false)

    private fun magicLinkSignsBobIn(whileRunning: Boolean) {
        AccountScreens.framesOnlyAsTheClockMoves()
        val (accountId, bobId) = AccountScreens.inviteBob(server)
        val token = server.invitationToken(accountId, "bob@example.com")!!

        AppTest.launch<LoadingActivity>(AccountScreens.openLink(AccountScreens.magicLink(accountId, bobId, token), whileRunning)!!)
        val calendar = started(CalendarActivity::class.java)!!
        assertEquals(OnboardingScreenType.MemberWelcome.toString(), calendar.getStringExtra("onboardingStartKey"))
        assertEquals(accountId, ActivityUtils.ACCOUNT_FACADE.getCredentials(app)!!.accountId)
        assertEquals(bobId, ActivityUtils.ACCOUNT_FACADE.getLoggedInUserId(app))
        assertTrue(ActivityUtils.ACCOUNT_FACADE.isMagicLinkUser(app))
        assertNull(server.invitationToken(accountId, "bob@example.com"))
    }

    /** Bob, signed in by his magic link, stays signed in when his access token runs out: the app renews it. */
    @Test
    fun magicLinkSessionIsRenewedWhenTheAccessTokenRunsOut() {
        magicLinkSignsBobIn(whileRunning = false)
        val accountId = ActivityUtils.ACCOUNT_FACADE.getCredentials(app)!!.accountId
        server.expireAccessTokens(accountId)
        AppTest.launch<LoadingActivity>(AppTest.launcher())
        assertNotNull(started(TodayActivity::class.java))
        assertEquals(accountId, ActivityUtils.ACCOUNT_FACADE.getCredentials(app)?.accountId)
    }

    /** A link whose invitation was used opens the expired-link screen, whose button goes to sign-in. */
    @Test
    fun usedMagicLinkOpensTheExpiredScreenWhichLeadsToSignIn() {
        AccountScreens.framesOnlyAsTheClockMoves()
        val (accountId, bobId) = AccountScreens.inviteBob(server)
        val token = server.invitationToken(accountId, "bob@example.com")!!
        AccountScreens.post(server, "api/ext/2402/token/invitation/use", JSONObject().put("token", token).toString())

        AppTest.launch<LoadingActivity>(AccountScreens.openLink(AccountScreens.magicLink(accountId, bobId, token))!!)
        val expired = AppTest.launch<MagicLinkExpireActivity>(started(MagicLinkExpireActivity::class.java)!!)
        assertNull(ActivityUtils.ACCOUNT_FACADE.getCredentials(app))
        assertTrue(AccountScreens.composeTexts(expired).contains(app.getString(R.string.ml_tv_le3)))
        AccountScreens.tapCompose(expired)
        assertNotNull(started(Authenticate::class.java))
        assertTrue(expired.isFinishing)
    }

    /**
     * The drawer shows the family's name and a dot per member, the bottom bar opens
     * Lists; signing out (as on a refused session) drops the credentials and keeps the e-mail, so
     * the app's next start asks for the password.
     */
    @Test
    fun drawerShowsTheFamilyBottomBarNavigatesAndSignOutDropsTheCredentials() {
        AccountScreens.framesOnlyAsTheClockMoves()
        AppTest.signIn(server)
        AppTest.launch<LoadingActivity>(Intent(app, LoadingActivity::class.java))
        val todayIntent = started(TodayActivity::class.java)!!
        // No Firebase project here: the device has no push token, as without Google Play services.
        com.google.firebase.FirebaseApp.getInstance().delete()
        val today = AppTest.launch<TodayActivity>(todayIntent)

        assertEquals("The Smiths", today.findViewById<TextView>(R.id.family_name)!!.text.toString())
        assertEquals(1, today.findViewById<LinearLayout>(R.id.family_dots)!!.childCount)
        today.findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!.selectedItemId = R.id.lists
        assertNotNull(started(ListsActivity::class.java))

        today.onSignOutClick(false, true)
        AppTest.await { ActivityUtils.ACCOUNT_FACADE.getCredentials(app) == null }
        assertEquals("ann@example.com", ActivityUtils.ACCOUNT_FACADE.getUserName(app))
        AppTest.launch<TodayActivity>(CoziApplication.getTodayIntent(app))
        assertNotNull(started(Authenticate::class.java))
    }

    /** The server retires this client version; the next screen asks for the update and "Update now" opens the store link. */
    @Test
    fun retiredClientVersionAsksForTheUpdate() {
        val dialog = updateDialogOnToday("criticalUpdate")
        val shown = texts(dialog.window!!.decorView)
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.message_update_critical)))
        assertEquals(app.getString(R.string.button_update_now), dialog.findViewById<TextView>(R.id.alert_ok)!!.text.toString())
        dialog.findViewById<View>(R.id.alert_ok)!!.performClick()
        val store = AppTest.nextStarted()
        assertEquals(Intent.ACTION_VIEW, store?.action)
        assertEquals(Uri.parse("https://store.example/app"), store?.data)
    }

    /** An important update is asked for once a day: after "Later", Today opened again two minutes on does not ask again. */
    @Test
    fun importantUpdateIsAskedForOnceADay() {
        updateDialogOnToday("importantUpdate").findViewById<View>(R.id.alert_cancel)!!.performClick()
        // Two minutes pass: the clock the app reads does not follow the looper's, so its record of the ask moves back.
        val asked = app.getSharedPreferences(ClientStatus::class.java.name, 0)
        asked.edit().putLong("lastDialog", asked.getLong("lastDialog", 0) - 120_000).commit()
        AppTest.launch<TodayActivity>(CoziApplication.getTodayIntent(app))
        shadowOf(Looper.getMainLooper()).idle()
        val dialogs = ShadowDialog.getShownDialogs().filter { texts(it.window!!.decorView).contains(app.getString(R.string.message_update_important_msg)) }
        assertEquals(1, dialogs.size)
    }

    /** Signs in, has the server retire this client version with [status], starts the app and returns the dialog Today shows. */
    private fun updateDialogOnToday(status: String): android.app.Dialog {
        AccountScreens.framesOnlyAsTheClockMoves()
        AppTest.signIn(server)
        server.retireClientsBelow(Int.MAX_VALUE, status, "https://store.example/app")
        AppTest.launch<LoadingActivity>(Intent(app, LoadingActivity::class.java))
        val todayIntent = started(TodayActivity::class.java)!!
        // No Firebase project here: the device has no push token, as without Google Play services.
        com.google.firebase.FirebaseApp.getInstance().delete()
        AppTest.launch<TodayActivity>(todayIntent)
        AppTest.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
