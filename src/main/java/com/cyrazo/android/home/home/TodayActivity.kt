/*
 * Hosts the Today home screen: a swipeable list of cards backed by CoziTodayListAdapter, plus a
 * Compose bottom sheet for birthdays driven by two view models. onCreate builds the list through
 * setupViews, and both dataUpdated and onResume call refreshItems so the cards stay current. The
 * birthday sheet opens on resume when a preference flag set by getBirthdaysIntent is found. A
 * result launcher reloads birthday data after an edit screen returns. The companion object holds
 * static view builders that card classes call to make rows, onboarding cards and coloured icon
 * dots.
 */
package com.cyrazo.android.home.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrazo.android.R
import com.cyrazo.android.activity.CoziBaseActivity
import com.cyrazo.android.compose.components.dialogs.CoziBottomSheet
import com.cyrazo.android.data.AccountInfoProvider
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.home.home.birthday.list.BirthdaysMainViewModel
import com.cyrazo.android.home.home.birthday.list.detail.BirthdayDetailViewModel
import com.cyrazo.android.home.home.card.Card
import com.cyrazo.android.home.home.card.LargeAdCard
import com.cyrazo.android.activity.fragment.NavigationFragment
import com.cyrazo.android.lib.ImageDownloader
import com.cyrazo.android.util.ActionBarManager
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.android.widget.EnhancedListView
import com.cyrazo.data.analytics.HomeAnalytics
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.repository.cache.ResourceState
import com.cyrazo.data.util.DateUtils
import com.cyrazo.android.util.StringUtils
import com.cyrazo.data.util.getCalendarDayOnlyInstance
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import dagger.hilt.android.AndroidEntryPoint
import `in`.uncod.android.bypass.Bypass
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class TodayActivity: Hilt_TodayActivity() {
    /**
     * Injected by Hilt before onCreate runs, so onResume and trackClickedOnMarketingCard can use
     * it without a null check.
     */
    @Inject lateinit var homeAnalytics: HomeAnalytics


    /**
     * Stays null when onCreate returns early on failed credentials and is cleared in
     * onDetachedFromWindow, which is why every use goes through a safe call.
     */
    private var mAdapter: CoziTodayListAdapter? = null
    /**
     * Backing field for imageDownloader; created on first access only.
     */
    private var mImageDownloader: ImageDownloader? = null
    private var mListView: EnhancedListView? = null
    /**
     * Exposed as a plain Java field so other code can read it directly; recomputed on every resume
     * before the cards are refreshed.
     */
    @JvmField
    var newAccountIUE: Boolean = false
    internal val birthdaysMainViewModel: BirthdaysMainViewModel by viewModels()
    internal val birthdayDetailViewModel: BirthdayDetailViewModel by viewModels()
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; registering later throws.
     */
    internal val startSecondActivityForResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult->
        if(activityResult.resultCode == Activity.RESULT_OK) {
            // Android 13 added the typed getParcelableExtra overload; older releases only have the
            // untyped one, so the version check picks the right call.
            val data: CalendarEventEntity? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
               activityResult.data?.getParcelableExtra("CALENDAR_EVENT_ENTITY", CalendarEventEntity::class.java)
            } else {
                activityResult.data?.getParcelableExtra<CalendarEventEntity>("CALENDAR_EVENT_ENTITY")
            }

            // A missing extra or a missing result intent both count as an edit rather than a
            // creation.
            val createdBirthday = activityResult.data?.getBooleanExtra("BIRTHDAY_CREATED",false) ?: false
            birthdayDetailViewModel.showLoading()
            // Everything inside this callback runs only after the reload finishes, so
            // getUpdatedBirthday sees fresh data. hideLoading sits outside the id check, so the
            // spinner is cleared even when the result carries no entity or the birthday is no
            // longer found.
            birthdaysMainViewModel.reloadContent {
                data?.id?.let { birthdayId ->
                    val updatedBirthday = birthdaysMainViewModel.getUpdatedBirthday(birthdayId)
                    updatedBirthday?.let {
                        birthdayDetailViewModel.setupView(updatedBirthday, data)
                        showBirthdayEditMessage(createdBirthday)
                    }
                }
                birthdayDetailViewModel.hideLoading()
            }
        }
    }

    fun contentCardLoaded() {
        mAdapter?.contentCardLoaded(this)
    }

    /**
     * Refreshes only the cards tied to the changed data type; onResume passes null and true
     * instead to rebuild every card.
     */
    override fun dataUpdated(dataType: ResourceState.CoziDataType, intent: Intent) {
        super.dataUpdated(dataType, intent)
        mAdapter?.refreshItems(this, dataType, false)
    }

    /**
     * The same enum values come back as dataType in dataUpdated, which hands them to the adapter.
     */
    override fun getDataTypes(): Array<ResourceState.CoziDataType> {
        return arrayOf(ResourceState.CoziDataType.CALENDAR_DAY,
                       ResourceState.CoziDataType.CALENDAR_ITEM,
                       ResourceState.CoziDataType.SHOPPING_LIST,
                       ResourceState.CoziDataType.SHOPPING_LIST_ITEM,
                       ResourceState.CoziDataType.SHOPPING_LISTS_ORDER,
                       ResourceState.CoziDataType.TODO_LIST,
                       ResourceState.CoziDataType.TODO_LIST_ITEM,
                       ResourceState.CoziDataType.TODO_LISTS_ORDER,
                       ResourceState.CoziDataType.DINNER_TONIGHT)
    }

    override fun getActiveArea(): NavigationFragment.NavigationArea {
        return NavigationFragment.NavigationArea.TODAY
    }

    override fun getAdvertisingProductArea(): String {
        return "today"
    }

    override fun getActivityBackgroundColor(clientConfigProvider: ClientConfigurationProvider): Int {
        return clientConfigProvider.getHeaderColor()
    }

    override fun useCoziTodayAd(): Boolean {
        return true
    }

    override fun isEligibleForRedirectToCoziToday(): Boolean {
        return true
    }

    /**
     * Position 0 is the first card, so this animates the list back to its top.
     */
    override fun scrollToTop() {
        mListView?.smoothScrollToPosition(0)
    }

    /**
     * Built lazily with the "czt" prefix and reused for the life of the activity, so all cards
     * share one downloader.
     */
    val imageDownloader: ImageDownloader
        get() {
            if (mImageDownloader == null) {
                mImageDownloader = ImageDownloader(this, COZI_TODAY_CACHE_PREFIX)
            }
            return mImageDownloader!!
        }

    override fun onCoziTodayCard(data: String) {}

    override fun updateErrorDialogDismissed() {}

    override fun checkForErrors() {}

    /**
     * The SHOW_BIRTHDAY flag is cleared before the sheet is shown, so a later resume does not open
     * it again. The flag is set by getBirthdaysIntent.
     */
    override fun onResume() {
        if (PreferencesUtils.getBoolean(this, CoziPreferenceKey.SHOW_BIRTHDAY, false)) {
            PreferencesUtils.putBoolean(this, CoziPreferenceKey.SHOW_BIRTHDAY, false)
            showBirthday()
        }

        val isGold = SubscriptionProvider.getInstance(this).isGold
        homeAnalytics.trackHomeScreenViewed(isGold)

        // Analytics run before the base class resume.
        super.onResume()

        // Bumps the stored launch counter on every resume.
        PreferencesUtils.incrementInt(this, CoziPreferenceKey.COZI_TODAY_LAUNCHES, 0)

        // The account counts as new when it was created within the last NEW_ACCOUNT_IUE_MAX_DAYS days
        val newAccountTemp = getCalendarDayOnlyInstance()
        newAccountTemp.add(Calendar.DAY_OF_MONTH, -NEW_ACCOUNT_IUE_MAX_DAYS)
        // Worked example: if the day-only instance is the 20th, the cutoff is the 6th. An account
        // created on the 6th truncates to the 6th, which is not after the cutoff, so the flag is
        // false. One created on the 7th gives true, so the window covers the 7th through today.
        newAccountIUE = newAccountTemp.timeInMillis < DateUtils.truncateToDay(AccountInfoProvider.getInstance(this).account.creationDateAsDate).time
        // The cards read newAccountIUE as they are rebuilt, so the refresh follows it.
        mAdapter?.refreshItems(this, null, true)

        // Stored as the text "TODAY", which matches the name of the NavigationArea that
        // getActiveArea returns.
        PreferencesUtils.putString(this, CoziPreferenceKey.LAST_NAVIGATION_AREA, "TODAY")
    }

    /**
     * When verifyCredentials fails, the method returns before setupViews. The list, the adapter
     * and the birthday collector then never exist, and the later safe calls become no-ops.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!ActivityUtils.verifyCredentials(this)) {
            return
        }

        setupViews()

        lifecycleScope.launch {
            // Collection runs only while the activity is resumed: it is cancelled on pause and
            // restarted on the next resume, so clean-up never runs in the background.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                birthdayDetailViewModel.deleteLocalCalendarItemData.collect { item ->
                    CalendarProvider.getInstance(this@TodayActivity).cleanUpAndRefreshBirthdays(this@TodayActivity, item)
                }
            }
        }
    }

    /**
     * Drops the adapter from both the field and the list so the card views stop being referenced
     * once the window is gone.
     */
    override fun onDetachedFromWindow() {
        mAdapter = null
        mListView?.adapter = null
        super.onDetachedFromWindow()
    }

    override fun performTodayClick() {}

    override fun hasInterstitialAd(): Boolean {
        return false
    }

    fun trackClickedOnMarketingCard(title: String) {
        val isGold = SubscriptionProvider.getInstance(this).isGold
        homeAnalytics.trackClickedOnMarketingCard(title, isGold)
    }

    /**
     * Runs once from onCreate. The content layout is placed inside the navigation drawer layout,
     * and the list is wired for swipe-to-dismiss with a single undo popup and for card clicks.
     */
    private fun setupViews() {
        this.setContentView(R.layout.activity_drawer_nav, R.layout.cozi_today_listview_content)

        setupActionBar(ActionBarManager.ActionBarType.NAVIGATION)
        setActionBarTitle(getString(R.string.header_cozi_today), false)
        setupWindowShade()

        mListView = findViewById<View>(R.id.today_list) as EnhancedListView

        mListView?.setEmptyView(findViewById(R.id.empty))
        mListView?.setRequireTouchBeforeDismiss(false)

        mAdapter = CoziTodayListAdapter()
        // The large ad card is given to the adapter before setItems fills the list.
        mAdapter!!.setLargeAdCard(LargeAdCard(this, mAdapter))
        mAdapter?.setItems(this)

        mListView?.dividerHeight = resources.getDimension(R.dimen.cozi_today_card_divider_height).toInt()
        // Inflated without a parent, so the root's layout_* attributes from the XML are not
        // applied.
        val footer = layoutInflater.inflate(R.layout.cozi_today_listview_footer, null)
        mListView?.addFooterView(footer)
        mListView?.setFooterDividersEnabled(false)
        mListView?.adapter = mAdapter

        mListView?.setDismissCallback(object : EnhancedListView.OnDismissCallback {
            // A null card, or a card whose onDismiss returns false, only triggers
            // notifyDataSetChanged, which redraws the swiped row back in place. Returning null in
            // those cases offers no undo.
            override fun onDismiss(listView: EnhancedListView, position: Int): EnhancedListView.Undoable? {
                val card = mAdapter?.getItem(position) as Card?
                if (card == null) {
                    mAdapter?.notifyDataSetChanged()
                } else if (card.onDismiss()) {
                    mAdapter?.remove(position)

                    // The undo puts the same card back at its old position and scrolls to it, then
                    // lets the card reverse whatever onDismiss did.
                    return object : EnhancedListView.Undoable() {
                        override fun undo() {
                            mAdapter!!.insert(position, card)
                            mListView!!.smoothScrollToPosition(position)

                            card.onUndoDismiss()
                        }
                    }
                } else {
                    mAdapter?.notifyDataSetChanged()
                }

                return null
            }
        })

        mListView?.enableSwipeToDismiss()
        mListView?.setUndoStyle(EnhancedListView.UndoStyle.SINGLE_POPUP)
        // Swipes only count toward the start edge, which is the left edge in left-to-right
        // layouts.
        mListView?.swipeDirection = EnhancedListView.SwipeDirection.START

        // The click is forwarded to the card at that position; positions with no card object are
        // ignored by the safe call.
        mListView?.setOnItemClickListener { adapterView, view, position, id ->
            val card = mAdapter?.getItem(position) as Card?
            card?.onCardClick()
        }
    }

    /**
     * Prepares the list view model first, then replaces the ComposeView content with a bottom
     * sheet. Its visibility follows the showBottomSheet flow, and dismissing sets that flow to
     * false. The layout must contain compose_view, or the non-null assertion throws.
     */
    fun showBirthday() {
        birthdaysMainViewModel.setupView()
        findViewById<ComposeView>(R.id.compose_view)!!.apply {
            setContent {
                 // The flows are collected with the lifecycle, so they stop updating while the
                 // activity is below STARTED.
                 val uiState = birthdaysMainViewModel.state.collectAsStateWithLifecycle()
                 val showSheetState = birthdaysMainViewModel.showBottomSheet.collectAsStateWithLifecycle()
                 val detailsUIState = birthdayDetailViewModel.birthdayDetailUIState.collectAsStateWithLifecycle()
                    CoziBottomSheet(
                        showBottomSheet = showSheetState.value,
                        onDismissRequest = { birthdaysMainViewModel.showBottomSheet.value = false },
                        content = birthdayBottomSheetContent(this@TodayActivity, uiState, detailsUIState)
                    )
            }
        }
    }

    /**
     * A created birthday gets the message from the list view model, and an edited one gets it from
     * the detail view model.
     */
    private fun showBirthdayEditMessage(createdBirthday: Boolean) {
        if(createdBirthday){
            birthdaysMainViewModel.showBirthdayCreatedMessage()
        } else {
            birthdayDetailViewModel.showBirthdayEditedMessage()
        }
    }

    companion object {
        private val COZI_TODAY_CACHE_PREFIX = "czt"
        private val NEW_ACCOUNT_IUE_MAX_DAYS = 14

        /**
         * Joins the names with commas and a localized "and" before the last one. For example,
         * ["Ann", "Bo", "Cy"] becomes "Ann, Bo, and Cy" and ["Ann", "Bo"] becomes "Ann and Bo". A
         * null or empty list returns null.
         */
        fun formatListInEnglish(activity: CoziBaseActivity, list: List<String>?): String? {
            if (list == null || list.size == 0) {
                return null
            }

            if (list.size == 1) {
                return list[0]
            }

            if (list.size == 2) {
                return list[0] + " " + activity.getString(R.string.message_and) + " " + list[1]
            }

            var s = list[0]
            // The loop covers indexes 1 to size minus 2; the last item is appended after it,
            // together with the conjunction.
            for (i in 1..list.size - 1 - 1) {
                s += ", " + list[i]
            }

            s += ", " + activity.getString(R.string.message_and) + " " + list[list.size - 1]
            return s
        }

        @JvmStatic
        fun createBirthdayCardRow(activity: CoziBaseActivity, item: CalendarItem, day: String?, name: String?, root: ViewGroup?): View {
            val inflater = activity.layoutInflater
            val row = inflater.inflate(R.layout.cozi_today_birthday_card_row, root, false)

            val descDay = row.findViewById<View>(R.id.description_day) as TextView
            descDay.text = day
            descDay.isHorizontalFadingEdgeEnabled = true

            val descName = row.findViewById<View>(R.id.description_name) as TextView
            descName.text = name
            descName.isHorizontalFadingEdgeEnabled = true

            val member = item.birthdayDetails.mDetails.householdMember
            // The member icon is set up, and the row made visible, only when the birthday belongs
            // to a household member.
            if (member != null) {
                val birthdayIcon = row.findViewById<View>(R.id.birthday_icon) as FrameLayout
                ActivityUtils.setupMemberBirthdayIcon(birthdayIcon, activity, member)
                row.setVisibility(View.VISIBLE)
            }

            return row
        }

        @JvmStatic
        fun createIueCard(activity: Activity?, wrapper: ViewGroup?, title: String?, message: String?,
                          bullet1: String?, bullet2: String?, button: String?, icon: Int?): View? {
            val layoutInflater = activity?.layoutInflater
            val cardView = layoutInflater?.inflate(R.layout.cozi_today_iue_card_content, wrapper, false)
            wrapper?.addView(cardView)
            val titleView = cardView!!.findViewById<View>(R.id.cozi_today_iue_title) as TextView
            titleView.text = title
            // The header label from resources is appended straight onto the title, with no
            // separator added here.
            titleView.contentDescription = title + activity!!.getString(R.string.cdesc_header)
            val msgView = cardView.findViewById<View>(R.id.cozi_today_iue_message) as TextView
            msgView.text = message

            val bullet1View = cardView.findViewById<View>(R.id.cozi_today_iue_bullet1) as TextView
            bullet1View.text = bullet1

            val bullet2View = cardView.findViewById<View>(R.id.cozi_today_iue_bullet2) as TextView
            bullet2View.text = bullet2

            if (StringUtils.isNullOrEmpty(bullet1)) {
                cardView.findViewById<View>(R.id.cozi_today_iue_bullet1_wrapper)!!.visibility = View.GONE
            }
            if (StringUtils.isNullOrEmpty(bullet2)) {
                cardView.findViewById<View>(R.id.cozi_today_iue_bullet2_wrapper)!!.visibility = View.GONE
            }

            if (StringUtils.isNullOrEmpty(button)) {
                cardView.findViewById<View>(R.id.cozi_today_iue_card_button)!!.visibility = View.GONE
            } else {
                val buttonView = cardView.findViewById<View>(R.id.cozi_today_iue_card_button) as TextView
                buttonView.text = button
                // The button background must be a GradientDrawable; if it is not, the safe cast
                // yields null and the button keeps its colour.
                val shape = wrapper?.findViewById<View>(R.id.cozi_today_iue_card_button)?.background as GradientDrawable?
                shape?.setColor(ClientConfigurationProvider.getInstance(activity).getTitleBarColor())
            }

            // Set icon
            val iconView = wrapper?.findViewById<ImageView>(R.id.icon)

            // The icon view is searched in the whole wrapper, so it can sit outside the inflated
            // card. A null icon or a missing view skips the dot.
            if (icon != null && iconView != null) {
                makeCardDot(icon, iconView, null, activity)
            }

            return cardView
        }

        @JvmStatic
        fun addSimpleTextRow(layoutInflater: LayoutInflater, container: ViewGroup,
            layoutId: Int, text: String?, contentDescription: String?,
            isSingleLine: Boolean
        ): View {
            val view = layoutInflater.inflate(layoutId, null)
            val textView = view.findViewById<View>(R.id.text) as TextView
            val bypass = Bypass(layoutInflater.context)
            textView.setText(SpannableString(bypass.markdownToSpannable(text)))
            textView.setSingleLine(isSingleLine)
            textView.contentDescription = contentDescription
            textView.isHorizontalFadingEdgeEnabled = true
            container.addView(view)

            return view
        }

        @JvmStatic
        fun addSimpleTextRowCalendarView(layoutInflater: LayoutInflater, container: ViewGroup,
                                         layoutId: Int, text: String?, contentDescription: String?,
                                         isSingleLine: Boolean, isFromNoEvents: Boolean
        ): View {
            val view = layoutInflater.inflate(layoutId, null)
            val textView = view.findViewById<View>(R.id.calendar_extra_line_no_events) as TextView
            if (isFromNoEvents){
                ClientConfigurationProvider.getInstance(view.context).applyHighContrastColor(view.findViewById(R.id.calendar_extra_line_no_events))
            }
            val bypass = Bypass(layoutInflater.context)
            textView.setText(SpannableString(bypass.markdownToSpannable(text)))
            textView.setSingleLine(isSingleLine)
            textView.contentDescription = contentDescription
            textView.isHorizontalFadingEdgeEnabled = true
            container.addView(view)

            return view
        }

        @JvmStatic
        fun makeCardDot(icon: Int, target: ImageView, color: Int?, context: Context) {
            if (icon == -1) {
                return
            }

            val drawable = ContextCompat.getDrawable(context, icon)
            // SRC_ATOP keeps the icon's shape and alpha but replaces its colour with white, so it
            // reads on the coloured dot.
            drawable?.setColorFilter(context.resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
            target.setImageDrawable(drawable)

            val clientConfig = ClientConfigurationProvider.getInstance(context)
            val oval = OvalShape()
            val iconSize = context.resources.getDimension(R.dimen.cozi_today_icon_size)
            oval.resize(iconSize, iconSize)
            val ovalShape = ShapeDrawable(oval)
            ovalShape.paint.color = color ?: clientConfig.getTitleBarColor()

            target.setBackgroundDrawable(ovalShape)
        }

        /**
         * The preference is written when the intent is built, not when it is started.
         * REORDER_TO_FRONT brings any existing instance forward, and onResume then sees the flag
         * and opens the birthday sheet.
         */
        fun getBirthdaysIntent(context: Context): Intent {
            return Intent(context, TodayActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                PreferencesUtils.putBoolean(context, CoziPreferenceKey.SHOW_BIRTHDAY, true)
            }
        }
    }
}
