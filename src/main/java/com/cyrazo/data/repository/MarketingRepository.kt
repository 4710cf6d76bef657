/*
 * Declares loading season campaigns from URLs and storing per-name dismissal flags for
 * back-to-school.
 */
package com.cyrazo.data.repository

import com.cyrazo.data.model.auth.marketing.SeasonListEntity

interface MarketingRepository {
   suspend fun fetchMarketingSeasonCampaign(seasonUrls: List<String>): List<SeasonListEntity>
    fun isBackToSchoolDismissed(name: String) :Boolean
    fun dismissBackToSchool(name: String)
}
