/*
 * Shows the list of themes, lets the user switch to a theme they can use, and sends them to a
 * subscription purchase for locked ones. onCreate subscribes to the billing manager, reads the
 * cached themes, builds the adapter and layout, then calls findProducts. Without Themes access,
 * findProducts loads products first so the footer can show prices; with access, it fills the list
 * at once. fillDataIntoView either rebuilds the rows through ThemeWrapper or blocks input when no
 * themes exist yet. Billing callbacks and dataUpdated re-enter that path, and themes, mAdapter and
 * footerUpsell are released in onDestroy.
 */
package com.cyrazo.android.purchase.theme

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.viewModels
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.cyrazo.android.R
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.data.ThemesProvider
import com.cyrazo.android.activity.fragment.NavigationFragment
import com.cyrazo.android.lib.ImageDownloader
import com.cyrazo.android.purchase.BillingManager
import com.cyrazo.android.purchase.BillingManager.Companion.getGoogleSkuPriceObject
import com.cyrazo.android.purchase.shared.BillingViewModel
import com.cyrazo.android.purchase.upsell.regular.UpsellActivity
import com.cyrazo.android.util.ActionBarManager
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.android.util.baseResponse
import com.cyrazo.android.widget.ForcedBreakTextView
import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.model.Themes
import com.cyrazo.data.repository.cache.ResourceState
import com.cyrazo.data.util.LogUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ThemePickerActivity : Hilt_ThemePickerActivity(), BillingManager.BillingUpdatesListener {

    /**
     * Supplies product loading, the subscription SKU details used for footer prices, and the
     * purchase flow.
     */
    private val viewModel: BillingViewModel by viewModels()

    private val imageDownloader: ImageDownloader by lazy {
        ImageDownloader(
            this,
            THEMES_PHOTO_THUMBNAILS_CACHE_PREFIX
        )
    }

    /**
     * Hilt injects this during super.onCreate, so it is ready when onCreate subscribes below.
     */
    @Inject
    lateinit var billingManager: BillingManager

    private val clientConfigProvider: ClientConfigurationProvider by lazy {
        ClientConfigurationProvider.getInstance(this)
    }

    /**
     * Stays null until the provider has theme data; a null value makes fillDataIntoView block user
     * input instead of building rows.
     */
    private var themes: Themes? = null

    private val themesProvider by lazy { ThemesProvider.getInstance(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registers for onPurchasesUpdated and onSkuDetailsResponse; onDestroy removes the
        // registration.
        billingManager.subscribeListener(this)

        themes = themesProvider.themes

        // Only creates the adapter; recreateAdapter attaches it to the list later, after the
        // layout exists.
        constructAdapter()

        setContentView(
            R.layout.activity_up,
            R.layout.theme_picker_content
        )
        setupActionBar(ActionBarManager.ActionBarType.UP)
        setActionBarTitle(getString(R.string.header_choose_theme), false)

        setupWindowShade()

        // Must follow setContentView, because the steps it leads to look up views by id.
        findProducts()
    }

    /**
     * Only users without Themes access wait for products, since only their footer shows
     * subscription prices.
     */
    private fun findProducts() {
        if (!clientConfigProvider
            .canAccessFeature(ClientConfiguration.Feature.Themes)
        ) {
            showLoading()
                // On success, the first callback reports the response, hides the loading view and
                // fills the list; the second callback finishes the activity.
                viewModel.loadProductsAsync(
                    SubscriptionProvider.getInstance(this),
                    { baseResponse ->
                        baseResponse.baseResponse(this@ThemePickerActivity)
                        hideLoading()
                        fillDataIntoView()
                    },
                    { this.finish() }
                )
            return
        }
        fillDataIntoView()
    }

    private fun showLoading() {
        // Throws if the layout lacks this id, so both loading helpers depend on
        // theme_picker_content containing it.
        val rootView = findViewById<View>(R.id.frame_layout_theme_picker)!!
        rootView.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        val rootView = findViewById<View>(R.id.frame_layout_theme_picker)!!
        rootView.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        checkIsConnectedAndShowDialogIfNot()
    }

    override fun onDestroy() {
        // Unsubscribes before the references are cleared, so a late billing callback does not
        // reach a torn-down activity.
        billingManager.unSubscribeListener(this)

        themes = null

        footerUpsell = null
        mAdapter = null

        super.onDestroy()
    }

    private fun constructAdapter() {
        mAdapter =
            object : ArrayAdapter<ThemeWrapper>(this@ThemePickerActivity, R.layout.theme_picker_item_row) {
                // Reuses convertView when the list recycles a row, so populate must reset every
                // view it changes in each branch.
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    var v = convertView
                    if (v == null) {
                        v = layoutInflater.inflate(R.layout.theme_picker_item_row, parent, false)
                    }
                    getItem(position)!!.populate(v!!, position)
                    return v!!
                }
            }
    }

    override fun setupCobrand() {
        super.setupCobrand()
        // footerUpsell is null when the user has Themes access or the list is not built yet, so
        // the safe call skips the tint.
        footerUpsell?.setBackgroundColor(ClientConfigurationProvider.getInstance(this).titleBarColor)
    }

    private fun setStrings() {
        // Prices come from the subscription SKU details. If those are missing or the price map is
        // empty, the price-free strings are used. Each branch sets both the normal text and the
        // alternate no-breaks text on the ForcedBreakTextView.
        if (footerUpsell != null) {
            var yearlyString: String? = null
            var monthlyString: String? = null
            val pricesMap = viewModel.getSubscriptionSkuDetails()
                ?.let { BillingManager.getGoogleSkuPriceObject(it) }
            if (!pricesMap.isNullOrEmpty()) {
                yearlyString = UpsellActivity.getYearlySubscriptionPrice(pricesMap)
                monthlyString = UpsellActivity.getMonthlySubscriptionPrice(pricesMap)
            }

            val descriptionView = footerUpsell!!.findViewById<ForcedBreakTextView>(
                R.id.upsell_subscription_description
            )!!
            if (yearlyString != null) {
                descriptionView.text = Html.fromHtml(
                    getString(
                        R.string.message_dual_upsell_subscription_description_price,
                        yearlyString,
                        monthlyString
                    )
                )
                descriptionView.setAlternateString(
                    Html.fromHtml(
                        getString(
                            R.string.message_dual_upsell_subscription_description_price_no_breaks,
                            yearlyString,
                            monthlyString
                        )
                    )
                )
            } else {
                descriptionView.setText(R.string.message_dual_upsell_subscription_description)
                descriptionView.setAlternateString(
                    getString(R.string.message_dual_upsell_subscription_description_no_breaks)
                )
            }
        }
    }

    private fun fillDataIntoView() {
        // Runs from onCreate, dataUpdated and both billing callbacks, so it must be safe to call
        // repeatedly.
        if (themes != null) {
            recreateAdapter()
            setStrings()
            setWindowShade(false)
        } else {
            turnOffUserInput()
        }
    }

    /**
     * Shows the window shade and the reloading state until dataUpdated delivers themes.
     */
    private fun turnOffUserInput() {
        setWindowShade(true)
        setReloading(true)
    }

    private var mAdapter: ArrayAdapter<ThemeWrapper>? = null

    private var footerUpsell: View? = null

    /**
     * Returns true only when at least one theme was added. For example, a Themes object with an
     * empty mThemes clears the list and returns false.
     */
    private fun recreateAdapter(): Boolean {
        val listView = findViewById<ListView>(android.R.id.list)!!

        // Removes the previous footer first, so repeated calls leave at most one upsell footer.
        footerUpsell?.let {
            listView.removeFooterView(it)
            footerUpsell = null
        }

        if (!clientConfigProvider
                .canAccessFeature(ClientConfiguration.Feature.Themes)
        ) {
            footerUpsell = layoutInflater.inflate(R.layout.themes_bottom_upsell, null)
            footerUpsell?.setBackgroundColor(
                ClientConfigurationProvider.getInstance(this).titleBarColor
            )
            // The footer is added before the adapter is first set, which older ListView versions
            // require for footers to appear.
            listView.addFooterView(footerUpsell)
        }

        // Attaches the adapter only once; later calls refill the same adapter.
        if (listView.adapter == null) {
            listView.adapter = mAdapter
        }

        var updated = false
        if (themes != null) {
            // Clears and re-adds the rows, so the list matches the current themes rather than
            // growing on each call.
            mAdapter?.clear()

            for (theme in themes!!.mThemes) {
                val wrapper = ThemeWrapper(theme)
                mAdapter?.add(wrapper)
                updated = true
            }

            mAdapter?.notifyDataSetChanged()
        }
        return updated
    }

    /**
     * The view argument is not read; the purchase is always started with the fixed string
     * "Themes".
     */
    fun subscriptionPurchaseClick(v: View?) {
        viewModel.subscriptionPurchaseWithoutOffer(this, "Themes")
    }

    override fun dataUpdated(dataType: ResourceState.CoziDataType, intent: Intent) {
        super.dataUpdated(dataType, intent)

        LogUtils.d(
            this, LOG_TAG, "dataUpdated"
        )

        // Only the first arrival of theme data is applied; later updates are ignored while themes
        // is non-null.
        if (themes == null) {
            themes = themesProvider.themes
            fillDataIntoView()
        }

    }

    override fun getActiveArea(): NavigationFragment.NavigationArea {
        return NavigationFragment.NavigationArea.THEMES
    }

    override fun getDataTypes(): Array<ResourceState.CoziDataType> {
        // Limits the data updates this screen receives to theme data.
        return arrayOf(ResourceState.CoziDataType.THEMES)
    }

    protected override fun updateErrorDialogDismissed() {
        // no-op
    }

    inner class ThemeWrapper(theme: Themes.Theme) {
        /**
         * Holds one theme and binds it into a row; the row's position decides where upsell buttons
         * go.
         */
        private var mTheme: Themes.Theme? = theme

        fun populate(row: View, position: Int) {
            // The non-null chain throws if any level is missing, while the display name below
            // falls back to an empty string.
            val themeName = mTheme!!.mAssets.mApp.mStrings.mUserFriendlyName

            val name = row.findViewById<TextView>(R.id.name)!!
            val displayName = mTheme?.mAssets?.mApp?.mStrings?.mUserFriendlyName
            name.text = displayName ?: ""
            name.contentDescription = themeName

            ActivityUtils.setBackgroundHighlight(clientConfigProvider, row)

            val checkbox = row.findViewById<CheckBox>(R.id.checkbox)!!
            val upsell = row.findViewById<Button>(R.id.gold_upsell_botton)!!
            val lock = row.findViewById<View>(R.id.lock)!!
            val themeRow = row.findViewById<View>(R.id.theme_row)!!

            val haveTheme = clientConfigProvider.canAccessTheme(
                mTheme
            )
            val currentTheme = ClientConfigurationProvider.getCurrentTheme(
                this@ThemePickerActivity
            )
            // Compares the stored current theme name with this theme's mName; if no current theme
            // is set, the result is false.
            val isCurrentTheme = currentTheme?.equals(mTheme?.mName) ?: false

            // A row counts as locked only when the theme is neither accessible nor the one in use.
            if (!haveTheme && !isCurrentTheme) {
                themeRow.contentDescription =
                    getString(R.string.theme_locked, themeName)
                checkbox.visibility = View.GONE
                lock.visibility = View.VISIBLE
                // The upsell button shows on the second row and on every fifth row except the last one
                if (position != 1) {
                    // Example with 12 rows: positions 1, 4 and 9 show the button (rowCount 2, 5
                    // and 10). With 10 rows, position 9 hides it because rowCount equals the
                    // count, but position 1 still shows it.
                    val rowCount = position + 1
                    if (rowCount % 5 != 0) {
                        upsell.visibility = View.GONE
                    } else if (rowCount == mAdapter!!.count) {
                        upsell.visibility = View.GONE
                    } else {
                        upsell.visibility = View.VISIBLE
                        upsell.setBackgroundDrawable(clientConfigProvider.titlebarColoredButtonDrawable)
                    }
                } else {
                    upsell.visibility = View.VISIBLE
                    upsell.setBackgroundDrawable(clientConfigProvider.titlebarColoredButtonDrawable)
                }
            } else {
                checkbox.visibility = View.VISIBLE
                // The check mark follows the current theme, not the click state, so rebinding
                // after a selection unchecks the old row.
                checkbox.isChecked = isCurrentTheme

                if (checkbox.isChecked) {
                    themeRow.contentDescription =
                        getString(R.string.theme_checked, themeName)
                } else {
                    themeRow.contentDescription =
                        getString(R.string.theme_not_checked, themeName)
                }

                upsell.visibility = View.GONE
                lock.visibility = View.GONE
            }

            val icon: ImageView = row.findViewById(R.id.icon)!!
            icon.contentDescription = themeName
            val thumbnailUrl = mTheme?.mAssets?.mApp?.mImages?.mThumbnailUrl
            // A tag equal to the URL means the row already shows this image, so no download is
            // started. Otherwise the tag is cleared first, so a recycled row cannot match its
            // previous URL.
            if (thumbnailUrl == null) {
                icon.visibility = View.GONE
            } else {
                if (icon.tag != null && thumbnailUrl == icon.tag) {
                    icon.visibility = View.VISIBLE
                } else {
                    icon.tag = null
                    icon.visibility = View.VISIBLE
                    imageDownloader.download(thumbnailUrl, icon, null, false)
                }
            }

            val activity: ThemePickerActivity = this@ThemePickerActivity
            val wrapper = this
            val click: View.OnClickListener = View.OnClickListener {
                // The branch depends on haveTheme only, so a current theme that is no longer
                // accessible shows a checkbox but starts a purchase when clicked.
                if (haveTheme) {
                    checkbox.isChecked = true
                    activity.clientConfigProvider
                        .setTheme(wrapper.mTheme)
                    // Rebinds every row, so only the newly set theme stays checked.
                    activity.mAdapter!!.notifyDataSetChanged()
                } else {
                    activity.subscriptionPurchaseClick(upsell)
                }
            }

            // The icon and the label row share one listener, so both areas behave the same.
            icon.setOnClickListener(click)
            val labelRow = row.findViewById<View>(R.id.label_row)!!
            labelRow.setOnClickListener(click)
        }
    }

    override fun checkForErrors() {
        // no-op
    }

    override fun onBillingClientSetupFinished() {
        // no-op
    }

    override fun performThemesClick() {
        // no-op
    }

    companion object {
        private const val LOG_TAG = "ThemePickerActivity"
        /**
         * Cache prefix handed to the ImageDownloader for theme thumbnails.
         */
        private const val THEMES_PHOTO_THUMBNAILS_CACHE_PREFIX = "tcp"

        fun getThemePickerIntent(context: Context): Intent {
            val intent = Intent(context, ThemePickerActivity::class.java)
            // If an instance already exists in the task, it is brought to the front instead of
            // starting a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            return intent
        }
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        // Rebuilds the rows, so the lock, checkbox and footer are re-evaluated after a purchase.
        fillDataIntoView()
    }

    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: List<ProductDetails>
    ) {
        // Re-runs findProducts when product details arrive; if the user still lacks Themes access,
        // products are requested through the view model again.
        findProducts()
    }
}
