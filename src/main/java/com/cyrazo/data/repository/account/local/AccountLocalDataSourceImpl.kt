/*
 * Caches account info, its etag and profile-photo metadata as JSON rows in RestRowDao, each tagged
 * with a data type and change type NONE. fetchAccount streams the first ACCOUNT_INFO row to a
 * callback, while getAccount returns the last such row only while it is fresh and has a non-empty
 * account id.
 */
package com.cyrazo.data.repository.account.local

import com.cyrazo.data.model.account.NewAccountInfo
import com.cyrazo.data.model.account.NewAccountPhoto
import com.cyrazo.data.repository.base.BaseLocalDataSource
import com.cyrazo.data.repository.cache.ResourceState
import com.cyrazo.data.util.LogUtils
import com.cyrazo.data.util.exceedsPeriod
import com.cyrazo.database.dao.RestRowDao
import com.cyrazo.database.model.RestRow
import com.google.gson.Gson
import com.google.gson.JsonObject
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest

class AccountLocalDataSourceImpl @Inject constructor(
    private val restRowDao: RestRowDao,
    internal val gson: Gson
) : BaseLocalDataSource(restRowDao),
    AccountLocalDataSource {

    /**
     * Writes the account row, keyed by account id, and its etag row in one insertRows call;
     * listOfNotNull drops a null etag row so the account is still saved.
     */
    override suspend fun saveAccount(accountInfo: NewAccountInfo, etag: String?) =
        restRowDao.insertRows(listOfNotNull(
            RestRow(
                id = accountInfo.accountId,
                changeType = ResourceState.ChangeType.NONE.toString(),
                lastLocalUpdate = System.currentTimeMillis().toInt(),
                dataType = ResourceState.CoziDataType.ACCOUNT_INFO.toString(),
                data = gson.toJson(accountInfo)
            ), createEtagRow(etag, ResourceState.CoziDataType.ACCOUNT_INFO)
        ))

    /**
     * The row id is the file path rather than an account id.
     */
    override suspend fun saveProfilePicture(filePath: String, photo: NewAccountPhoto) =
        restRowDao.insertRow(
            RestRow(
                id = filePath,
                changeType = ResourceState.ChangeType.NONE.toString(),
                lastLocalUpdate = System.currentTimeMillis().toInt(),
                dataType = ResourceState.CoziDataType.PHOTO.toString(),
                data = gson.toJson(photo)
            )
        )

    /**
     * Suspends while the DAO flow keeps emitting; empty lists are skipped and only the first row
     * of each list is decoded.
     */
    override suspend fun fetchAccount(onUpdate: (NewAccountInfo) -> Unit) =
        restRowDao.collectDataWithDataType(ResourceState.CoziDataType.ACCOUNT_INFO.toString())
            .collectLatest { accountFamilies ->
                if (accountFamilies.isNotEmpty()) {
                    onUpdate(gson.fromJson(accountFamilies[0].data, NewAccountInfo::class.java))
                }
            }

    /**
     * Uses the last ACCOUNT_INFO row whose change type is NONE; no rows gives null.
     */
    override suspend fun getAccount() = restRowDao
        .getRows(
            changeType = ResourceState.ChangeType.NONE.toString(),
            dataType = ResourceState.CoziDataType.ACCOUNT_INFO.toString()
        ).lastOrNull()?.let { row ->
            if (row.lastLocalUpdate.exceedsPeriod(PERIOD_OF_FRESHNESS_IN_MS)){
                // When exceedsPeriod reports the row past PERIOD_OF_FRESHNESS_IN_MS, the cached
                // account counts as missing.
                null
            } else {
                // The row's id is the account id: the older account provider keeps it there and
                // not in the data.
                val data = gson.fromJson(row.data, JsonObject::class.java)
                    ?.apply { if (!has("accountId")) addProperty("accountId", row.id) }
                val accountInfo = gson.fromJson(data, NewAccountInfo::class.java)
                accountInfo?.let {
                    // Rejects a missing or empty id even after the fill-in above, e.g. when the
                    // data lacks accountId and the row id is empty.
                    if (it.accountId != null && it.accountId.isNotEmpty()) {
                        LogUtils.d(LOG_TAG,"data ${row.data} returns $it")
                        it
                    } else {
                        null
                    }
                }
            }
    }

    /**
     * Data of the ACCOUNT_INFO etag row, or null when getEtagRow finds none.
     */
    override suspend fun getEtag() = getEtagRow(ResourceState.CoziDataType.ACCOUNT_INFO)?.data

    companion object {
        /**
         * 10 × 60 × 1000 = 600,000 ms.
         */
        private const val PERIOD_OF_FRESHNESS_IN_MS =
            10 * 60 * 1000 // Default to 10 minutes ago
        private const val LOG_TAG = "AccountLocalDataSourceImpl"
    }
}
