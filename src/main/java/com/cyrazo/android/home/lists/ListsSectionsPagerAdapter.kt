/*
 * Supplies the three list pages of a ViewPager: shopping and to-do lists, both
 * ListOfListsFragment, and chores. getItem hands out fragments built once in init (chores lazily),
 * keyed by each ListTypeEnum ordinal. instantiateItem then records whichever list fragment the
 * FragmentManager actually attached, so that dataUpdated and setReloading, which fan out to both
 * list pages, reach the live instances. Only numberOfPages pages are exposed.
 */
package com.cyrazo.android.home.lists

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cyrazo.android.R
import com.cyrazo.android.home.lists.chore.ChoreFragment
import com.cyrazo.android.home.lists.list.ListOfListsFragment
import com.cyrazo.data.repository.cache.ResourceState

class ListsSectionsPagerAdapter(
    private val activity: ListsActivity,
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    /**
     * The list fragments are built in init and swapped for the instances the pager actually uses,
     * so data and reload calls reach the pages shown.
     */
    private var shoppingFragment: ListOfListsFragment? = null
    private var todoFragment: ListOfListsFragment? = null
    /**
     * Built only when getItem first asks for the chore position; it is never swapped in
     * instantiateItem and gets no dataUpdated or setReloading calls.
     */
    private val choreFragment by lazy {
        ChoreFragment()
    }

    /**
     * getCount returns this, so with the default of 2 only shopping and to-do appear; the chore
     * page needs it raised to 3.
     */
    var numberOfPages = 2

    init {
        // Large screens show two sections side by side
        val sections = if (activity.isLargeScreenDevice()) 2 else 1
        // sections is 2 on large screens, else 1, and the to-do page gets the same value.
        shoppingFragment = ListOfListsFragment.newInstance(ResourceState.CoziDataType.SHOPPING_LIST, sections)
        todoFragment = ListOfListsFragment.newInstance(ResourceState.CoziDataType.TODO_LIST, sections)
    }

    @Suppress("NestedBlockDepth")
    override fun getItem(position: Int): Fragment {
        return when (position) {
            // Any position that is not a known ordinal falls back to the shopping fragment rather
            // than failing.
            ListsActivity.ListTypeEnum.SHOPPING.ordinal -> shoppingFragment!!
            ListsActivity.ListTypeEnum.TODO.ordinal -> todoFragment!!
            ListsActivity.ListTypeEnum.CHORE.ordinal -> choreFragment
            else -> shoppingFragment!!
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass may return a fragment the FragmentManager already holds instead of
        // calling getItem, so the fields built in init can be stale.
        val fragment = super.instantiateItem(container, position)
        when (position) {
            ListsActivity.ListTypeEnum.SHOPPING.ordinal ->
                shoppingFragment = fragment as? ListOfListsFragment ?: shoppingFragment
            ListsActivity.ListTypeEnum.TODO.ordinal ->
                todoFragment = fragment as? ListOfListsFragment ?: todoFragment
        }
        return fragment
    }

    override fun getCount(): Int {
        return numberOfPages
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // getOrNull maps an out-of-range position to null, which gives a null title.
        return when (ListsActivity.ListTypeEnum.entries.getOrNull(position)) {
            ListsActivity.ListTypeEnum.SHOPPING -> activity.getString(R.string.button_main_shopping)
            ListsActivity.ListTypeEnum.TODO -> activity.getString(R.string.button_main_todo)
            ListsActivity.ListTypeEnum.CHORE -> activity.getString(R.string.button_chores)
            else -> null
        }
    }

    /**
     * Null-safe so that calls before a page exists are skipped.
     */
    fun dataUpdated(dataType: ResourceState.CoziDataType) {
        shoppingFragment?.dataUpdated(dataType)
        todoFragment?.dataUpdated(dataType)
    }

    fun setReloading(isReloading: Boolean) {
        shoppingFragment?.setReloading(isReloading)
        todoFragment?.setReloading(isReloading)
    }
}
