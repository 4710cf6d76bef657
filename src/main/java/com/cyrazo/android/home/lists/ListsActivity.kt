/*
 * Hosts the lists screen, a tabbed ViewPager fed by ListsSectionsPagerAdapter. The shopping and
 * to-do pages are always present, and a chores page appears only when the chores feature flag
 * allows it. onCreate builds the adapter and sizes it with setupPages. It then attaches the
 * adapter to the pager and the tab strip and opens the page named by the launching intent. The
 * companion's intent builders pick that page from an explicit type or from the stored last-viewed
 * tab. Data and reload notifications are passed on to the adapter, and the add, create and edit
 * actions open editor or detail activities chosen by the current page or by the list's child type.
 */
package com.cyrazo.android.home.lists

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.cyrazo.android.backtoschool.BackToSchoolViewModel
import com.cyrazo.android.R
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.home.lists.detail.ListDetailActivity
import com.cyrazo.android.home.lists.edit.EditListShopping
import com.cyrazo.android.home.lists.edit.EditListToDo
import com.cyrazo.android.home.lists.list.ListOfListsFragment
import com.cyrazo.android.activity.fragment.NavigationFragment
import com.cyrazo.android.util.ActionBarManager
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.data.model.ListModel
import com.cyrazo.data.model.featureflags.FeatureFlag
import com.cyrazo.data.repository.cache.ResourceState
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceFile
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import com.google.android.material.tabs.TabLayout
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ListsActivity : Hilt_ListsActivity(), ListOfListsFragment.OnListFragmentInteractionListener {

    private lateinit var sectionsPagerAdapter: ListsSectionsPagerAdapter
    private lateinit var viewPager: ViewPager

    // used for saving passed in list to display
    enum class ListTypeEnum {
        SHOPPING,
        TODO,
        CHORE
    }

    /**
     * Only the shopping and to-do list types are returned; no chore type is listed.
     */
    override fun getDataTypes(): Array<ResourceState.CoziDataType> {
        return arrayOf(
            ResourceState.CoziDataType.SHOPPING_LIST,
            ResourceState.CoziDataType.TODO_LIST
        )
    }

    /**
     * Runs the base handling first, then lets the adapter refresh its pages for that type;
     * onResume also calls this for both list types with a null intent.
     */
    override fun dataUpdated(dataType: ResourceState.CoziDataType, intent: Intent?) {
        super.dataUpdated(dataType, intent)
        sectionsPagerAdapter.dataUpdated(dataType)
    }

    /**
     * Passes the reload state on to the adapter after the base class has handled it.
     */
    override fun setReloading(isReloading: Boolean) {
        super.setReloading(isReloading)
        sectionsPagerAdapter.setReloading(isReloading)
    }

    override fun getActiveArea(): NavigationFragment.NavigationArea {
        return NavigationFragment.NavigationArea.LISTS
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When credential verification fails, onCreate returns before any layout, adapter or pager
        // is created.
        if (!ActivityUtils.verifyCredentials(this)) {
            return
        }
        setContentView(
            R.layout.activity_drawer_nav,
            R.layout.activity_list_of_lists
        )

        setupActionBar(
            ActionBarManager.ActionBarType.NAVIGATION
        )
        setActionBarTitle(
            getString(R.string.header_lists),
            false
        )

        // Create the adapter that will return a fragment for each of the primary sections
        // of the activity.
        sectionsPagerAdapter =
            ListsSectionsPagerAdapter(this, this.supportFragmentManager)

        // The adapter was assigned just above, so the isInitialized guard in setupPages passes and
        // the page count is set before the pager first reads it.
        setupPages()
        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById<View>(R.id.view_pager) as ViewPager
        viewPager.adapter = sectionsPagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Each page change is saved as the last viewed tab, which getListsIntent uses when
                // no list type is given.
                setViewLast(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        setupTabLayout(viewPager)
        // The pages share this screen's back-to-school model; its card shows once the season's lists are in.
        ViewModelProvider(this)[BackToSchoolViewModel::class.java].fetchSeasonalCampaign()
        // Runs again once the pager and tabs are attached; setupPages only changes the count when
        // it differs from the flag's answer, so this leaves the pages alone unless that answer
        // changed.
        setupPages()
        // Opens the requested page; a chores intent carries 2, for example, which takes effect
        // only when three pages exist, otherwise the pager stays where it is.
        setPage(preferredListType)
    }

    private fun setupTabLayout(viewPager: ViewPager) {
        val layout = findViewById<TabLayout>(R.id.tabs)!!
        // setupWithViewPager builds the tabs from the adapter's page titles, so the tab text
        // compared in onCreateOptionsMenu comes from the adapter.
        layout.setupWithViewPager(viewPager)
        layout.visibility = View.VISIBLE
        layout.setBackgroundColor(
            ClientConfigurationProvider.getInstance(this).titleBarColor
        )
        layout.setSelectedTabIndicatorColor(layout.resources.getColor(R.color.white))
    }


    /**
     * Bundle.getInt gives 0 when the key is absent and the elvis covers missing extras, so an
     * intent without the extra lands on the shopping page.
     */
    private val preferredListType: Int
        get() = intent?.extras?.getInt(BUNDLE_LIST_TYPE) ?: 0

    private fun setPage(position: Int) {
        // Positions at or beyond the current page count are ignored, so a chores request on a
        // two-page adapter does nothing; setting the already current item is skipped too.
        if (position < sectionsPagerAdapter.numberOfPages) {
            if (viewPager.currentItem != position) {
                viewPager.currentItem = position
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Forces both list pages to refresh every time the screen comes back to the foreground.
        dataUpdated(ResourceState.CoziDataType.SHOPPING_LIST, null)
        dataUpdated(ResourceState.CoziDataType.TODO_LIST, null)
        // Records this area as the last navigation area and sets both COZI_TODAY_DISMISSED flags
        // to true on every visit.
        PreferencesUtils.putString(this, CoziPreferenceKey.LAST_NAVIGATION_AREA, "LISTS")
        PreferencesUtils.putBoolean(
            this,
            CoziPreferenceKey.COZI_TODAY_DISMISSED_SHOPPING_IUE,
            true
        )
        PreferencesUtils.putBoolean(
            this,
            CoziPreferenceKey.COZI_TODAY_DISMISSED_TODO_IUE,
            true
        )
    }

    private fun setupPages() {
        // Does nothing until the adapter exists; after that the page count follows the chores
        // feature flag and is changed only when it differs.
        if (::sectionsPagerAdapter.isInitialized) {
            val canAccessFeature = clientConfigRepository.canAccessFeature(
                FeatureFlag.ChoresFeature
            )
            if (canAccessFeature) {
                if (sectionsPagerAdapter.count != SHOPPING_TODO_CHORES) {
                    sectionsPagerAdapter.numberOfPages = SHOPPING_TODO_CHORES
                    sectionsPagerAdapter.notifyDataSetChanged()
                }
            } else {
                if (sectionsPagerAdapter.count == SHOPPING_TODO_CHORES) {
                    // Drop the chores page when chores are not available
                    setPage(ListTypeEnum.SHOPPING.ordinal)
                    sectionsPagerAdapter.numberOfPages = SHOPPING_AND_TODO
                    sectionsPagerAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun setupCobrand() {
        // Besides the base cobrand work, tints the tab strip with the client title-bar color, as
        // setupTabLayout does.
        super.setupCobrand()
        val tabs = findViewById<TabLayout>(R.id.tabs)!!
        tabs.setBackgroundColor(
            ClientConfigurationProvider.getInstance(this).titleBarColor
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.add_menu, menu)

        // The "add" button for lists is hidden for chores.
        val tabs = findViewById<TabLayout>(R.id.tabs)!!
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val item = menu.findItem(R.id.action_add)
                // Hides the add action whenever the selected tab's title equals the chores button
                // string, so this depends on the adapter giving the chores page that exact title.
                item.isVisible = tab?.text != getString(R.string.button_chores)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // The listener only fires on later tab changes, so the state for the tab selected now is
        // applied once here as well.
        val selectedTab = tabs.getTabAt(tabs.selectedTabPosition)
        menu.findItem(R.id.action_add).isVisible =
            selectedTab?.text != getString(R.string.button_chores)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Only the add action is handled here; every other item goes to the base activity.
        if (R.id.action_add == id) {
            createList()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun createList() {
        val currentPage = viewPager.currentItem
        // Only page 0 maps to the shopping editor; every other index falls through to the to-do
        // editor.
        val editActivity: Class<out Activity> =
            if (currentPage == ListTypeEnum.SHOPPING.ordinal) {
                EditListShopping::class.java
            } else {
                // We should not be creating chores in this activity
                EditListToDo::class.java
            }

        val i = Intent(this, editActivity)
        // A position of -1 and isNew set to true mark the request as a new list; the result
        // returns to onActivityResult under ACTIVITY_CREATE_LIST.
        i.putExtra("position", -1)
        i.putExtra("isNew", true)
        startActivityForResult(i, ACTIVITY_CREATE_LIST)
    }

    override fun viewList(item: ListModel<*>) {
        val i = Intent(this, ListDetailActivity::class.java)
        i.putExtra("listId", item.id)
        // The child type's enum name is passed as a string, the same form onActivityResult builds
        // by hand for new lists.
        i.putExtra("cozi-data-type", item.childType.name)
        i.putExtra("ExtraCreationContext", "List Of Lists")
        startActivity(i)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Only a successful create is acted on; edit results under ACTIVITY_EDIT_LIST get no
        // further handling here.
        if (requestCode == ACTIVITY_CREATE_LIST && resultCode == RESULT_OK) {
            val id = intent?.getStringExtra("listId")
            if (id != null) {
                val currentPage = viewPager.currentItem
                val dataTypeName = if (currentPage == ListTypeEnum.SHOPPING.ordinal)
                    "SHOPPING_LIST_ITEM"
                else
                    "TODO_LIST_ITEM"
                val i = Intent(this, ListDetailActivity::class.java)
                i.putExtra("listId", id)
                i.putExtra("cozi-data-type", dataTypeName)
                i.putExtra("ExtraCreationContext", "List Of Lists")
                startActivity(i)
            }
        }
    }

    override fun editList(listModel: ListModel<*>?) {
        // A null model opens nothing; otherwise the editor follows the list's child type, and
        // every non-shopping type goes to the to-do editor.
        listModel?.let {
            val editActivity =
                if (ResourceState.CoziDataType.SHOPPING_LIST_ITEM == listModel.childType) {
                    EditListShopping::class.java
                } else {
                    EditListToDo::class.java
                }
            val i = Intent(this, editActivity)
            i.putExtra("listId", listModel.id)
            startActivityForResult(i, ACTIVITY_EDIT_LIST)
        }
    }

    override fun scrollToTop() {
        // Asks the adapter for the fragment at the current position and scrolls it only if it is a
        // list-of-lists fragment.
        val currentFragment = sectionsPagerAdapter.getItem(viewPager.currentItem)
        if (currentFragment is ListOfListsFragment) {
            currentFragment.scrollToTop()
        }
    }

    fun setViewLast(viewToSet: Int) {
        val editor =
            getSharedPreferences(CoziPreferenceFile.LISTS.fileName, MODE_PRIVATE).edit()
        editor.putInt(CoziPreferenceKey.LISTS_LAST_VIEWED_TAB.preferenceKey, viewToSet)
        editor.apply()
    }

    override fun checkForErrors() {
        // Do nothing
    }

    override fun updateErrorDialogDismissed() {
        // Do nothing
    }

    override fun useSponsorshipBar(): Boolean {
        return true
    }

    override fun getAdvertisingProductArea(): String {
        return if (::viewPager.isInitialized) {
            if (viewPager.currentItem == ListTypeEnum.SHOPPING.ordinal) {
                "shopping"
            } else {
                "todo"
            }
        } else {
            "shopping"
        }
    }

    companion object {
        /**
         * Request codes that tell the create and edit results apart in onActivityResult.
         */
        private const val ACTIVITY_CREATE_LIST = 1
        private const val ACTIVITY_EDIT_LIST = 2

        /**
         * Page counts compared against the adapter's count in setupPages.
         */
        private const val SHOPPING_AND_TODO = 2
        private const val SHOPPING_TODO_CHORES = 3

        fun getChoresIntent(context: Context) = Intent(context, ListsActivity::class.java).apply {
            // Starts the screen in a fresh task, clearing any existing one, and requests the
            // chores page (2); onCreate shows it only when the chores flag allows three pages.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            putExtra(BUNDLE_LIST_TYPE, ListTypeEnum.CHORE.ordinal)
        }

        fun getListsIntent(
            context: Context,
            listTypeEnum: ListTypeEnum? = null
        ): Intent = Intent(context, ListsActivity::class.java).apply {
            // REORDER_TO_FRONT brings an existing instance of this activity to the front instead
            // of starting another.
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            putExtra(BUNDLE_LIST_TYPE, listTypeEnum?.ordinal ?: getLastViewedTab(context))
        }

        const val BUNDLE_LIST_TYPE = "list_type"

        private fun getLastViewedTab(context: Context): Int {
            // Reads LISTS_LAST_VIEWED_TAB through PreferencesUtils and falls back to 0, the
            // shopping page, when nothing has been stored.
            return PreferencesUtils.getInt(
                context,
                CoziPreferenceKey.LISTS_LAST_VIEWED_TAB,
                0
            )
        }
    }
}
