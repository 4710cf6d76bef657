package com.cyrazo.android.home.home.card

import android.view.View

import com.cyrazo.android.R
import com.cyrazo.android.backtoschool.BackToSchoolListItem
import com.cyrazo.android.backtoschool.BackToSchoolViewModel
import com.cyrazo.android.backtoschool.analytics.LOCATION
import com.cyrazo.data.repository.cache.ResourceState
import com.cyrazo.android.home.home.CoziTodayListAdapter
import com.cyrazo.android.home.home.TodayActivity
import com.cyrazo.android.util.LogUtils

private const val LOG_TAG = "BackToSchoolCard"

/**
 * Today-screen card that shows the seasonal back-to-school content, with all rendering delegated
 * to BackToSchoolListItem.
 */
class BackToSchoolCard(
    todayListView: TodayActivity,
    todayListAdapter: CoziTodayListAdapter,
    private val _backToSchoolViewModel: BackToSchoolViewModel
) : AbstractCard(todayListView, todayListAdapter) {

    private val mTitle: String = todayListView.resources.getString(R.string.bts_card_title)

    override fun getView(): View {
        // Inflated with a null parent, so layout params from a container are not applied here.
        val card = mActivity.layoutInflater.inflate(R.layout.bts_card, null)
        BackToSchoolListItem.setContentView(LOCATION.TODAY_SCREEN, card, false, _backToSchoolViewModel)
        return card
    }

    /**
     * No data needs loading, so every data type reports success.
     */
    override fun setUpData(dataType: ResourceState.CoziDataType): Boolean {
        return true
    }

    override fun onUndoDismiss() {
        //nothing to do
    }

    /**
     * Returning true accepts the dismissal with no extra state to save, which is why undo has
     * nothing to restore.
     */
    override fun onDismiss(): Boolean {
        return true
    }

    /**
     * A tap only logs; the card itself opens nothing.
     */
    override fun onCardClick() {
        LogUtils.d(LOG_TAG, "go to back to school modal")
    }

    override fun getAnalyticsCardClickAction(): String {
       return "Seasonal Campaign Modal"
    }

    override fun getAnalyticsCardSlot(): String {
        return "Seasonal Campaign"
    }

    override fun getAnalyticsCardTitle(): String {
        return mTitle
    }

}
