/*
 * Fetches season campaigns from the marketing API into an in-memory list and keeps back-to-school
 * dismissal flags in shared preferences. Once a fetch has added any season, later calls return
 * that list without network requests. Dismissal uses a preferences file and a key that are both
 * named by the argument.
 */
package com.cyrazo.data.repository

import android.content.Context
import com.cyrazo.data.model.auth.marketing.SeasonListEntity
import com.cyrazo.network.api.MarketingApi
import com.cyrazo.network.model.NetworkResult
import com.cyrazo.network.util.safeApiCall
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher

class MarketingRepositoryImpl @Inject constructor(
    private val marketingApi: MarketingApi,
     @ApplicationContext val context: Context,
    private val dispatcher: CoroutineDispatcher,
) :
    MarketingRepository {
    /**
     * Shared across calls and returned directly, so every caller receives this same mutable list.
     */
    private var _listOfSeasons = ArrayList<SeasonListEntity>()
    override suspend fun fetchMarketingSeasonCampaign(seasonUrls: List<String>): List<SeasonListEntity>  {
        // Seasons are loaded only once and then served from memory
        if(_listOfSeasons.isNotEmpty()){
            return _listOfSeasons
        }
        seasonUrls.forEach {
            val response = safeApiCall(dispatcher) {
                marketingApi.getSeasonList(it)
            }
            // Non-success results are skipped, so fewer seasons than URLs may be stored; if all
            // fail, the list stays empty and the next call fetches again.
            when (response) {
                is NetworkResult.Success -> {
                    _listOfSeasons.add(with(SeasonListEntity) { response.data.mapToDomain() })
                }
                else -> {
                }
            }
        }
       return _listOfSeasons
    }


    override fun isBackToSchoolDismissed(name: String): Boolean {
       return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(
            name,
            false
        )
    }

    override fun dismissBackToSchool(name: String) {
        val sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        with(sharedPreferences.edit()) {
            putBoolean(name,true)
            apply()
        }

    }
}
