/*
 * Connects the chores API with the in-memory month cache of ChoresLocalDataSource. Each network
 * call goes through execute from BaseRepository, which hands the lambda a token and account id. On
 * success the result is mapped to ChoreEntity and written to the cache; on failure the error
 * response is returned, and for edits and optional creates the local version is cached with an
 * error flag so later month refreshes keep it. Reads are answered from the cache when the selected
 * month is already held, and pins pass straight to local storage.
 */
package com.cyrazo.data.repository.chores

import com.cyrazo.data.model.Model
import com.cyrazo.data.model.chores.ChoreEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.auth.AuthRepository
import com.cyrazo.data.repository.base.BaseRepository
import com.cyrazo.data.repository.chores.local.ChoresLocalDataSource
import com.cyrazo.data.util.LogUtils
import com.cyrazo.network.api.ChoresApi
import com.cyrazo.network.model.chores.ChoresRequestItemDto
import com.cyrazo.network.model.chores.modify.ChoresRequestItemIdDto
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher

private const val MONTH_OFFSET = 1

class ChoresRepositoryImpl @Inject constructor(
    private val choresApi: ChoresApi,
    authRepository: AuthRepository,
    private val choresLocalDataSource: ChoresLocalDataSource,
    private val uuidGenerator: Model.UUIDGenerator,
    coroutineDispatcher: CoroutineDispatcher
) : BaseRepository(authRepository, coroutineDispatcher), ChoresRepository {

    /**
     * Answers for one day but loads a whole month: the cache is keyed by month and year, so any
     * day of a cached month is served locally unless forceUpdate is set.
     */
    override suspend fun getChores(
        selectedDate: Calendar,
        forceUpdate: Boolean
    ): BaseResponse<List<ChoreEntity>> {

        val selectedYear = selectedDate.get(Calendar.YEAR).toString()
        val selectedDay = selectedDate.get(Calendar.DAY_OF_MONTH).toString()
        // Calendar.MONTH counts from 0, so the API gets 1 to 12; for example MONTH 11 is sent as
        // "12".
        val selectedMonth = (selectedDate.get(Calendar.MONTH) + 1).toString()

        LogUtils.d(ChoresRepositoryImpl::class.simpleName, "Selected date: $selectedDay/$selectedMonth/$selectedYear")

        if (!forceUpdate && choresLocalDataSource.containsKey(selectedDate)) {
            return BaseResponse.Success(
                data = choresLocalDataSource.getChoresForDay(selectedDate),
            )
        }

        // Chores are fetched per month
        val getChoresResponse = execute { token, accountId ->
            choresApi.getChores(
                token,
                accountId,
                year = selectedYear,
                month = selectedMonth
            )
        }

        return when (getChoresResponse) {
            is BaseResponse.Success -> {

                // A null chores list stays null; the cache then holds the month as known but
                // empty, and getChoresForDay returns an empty list.
                val domainChores = getChoresResponse.data.chores?.map {
                    with(ChoreEntity) { it.mapToDomain() }
                }

                // setChores replaces this month, keeps chores carrying local error flags, and
                // drops every other cached month.
                choresLocalDataSource.setChores(selectedDate, domainChores)

                // Only the selected day's chores are returned, read back from the cache after the
                // update, while the credentials flag and eTag come from the API response.
                BaseResponse.Success(
                    data = choresLocalDataSource.getChoresForDay(selectedDate),
                    areNewCredentials = getChoresResponse.areNewCredentials,
                    eTag = getChoresResponse.eTag
                )
            }
            is BaseResponse.Error -> getChoresResponse
        }
    }

    /**
     * On success the server's copy, not the one sent, is cached and returned.
     */
    override suspend fun createChore(
        choreEntity: ChoreEntity,
        saveOnError: Boolean
    ): BaseResponse<ChoreEntity> {

        // An empty id is replaced by a fresh UUID, so the request and any copy saved on error
        // share the same id.
        val choreToCreate = choreEntity.copy(
            choreItemId = choreEntity.choreItemId.ifEmpty { uuidGenerator.getUUID().toString() }
        )

        val createChoreResponse = execute { token, accountId ->
            choresApi.create(token, accountId, choresRequestItem = ChoresRequestItemDto(
                item = with(ChoreEntity) { choreToCreate.mapToDto() }
            ))
        }

        return when (createChoreResponse) {
            is BaseResponse.Success -> {

                val choreCreated = with(ChoreEntity) { createChoreResponse.data.mapToDomain() }

                choresLocalDataSource.addChore(choreCreated)

                BaseResponse.Success(
                    data = choreCreated,
                    areNewCredentials = createChoreResponse.areNewCredentials,
                    eTag = createChoreResponse.eTag
                )
            }
            is BaseResponse.Error -> {
                // The saved copy goes through mapToDto and back like a server response, and its
                // createError flag makes setChores keep it when the month is reloaded.
                if (saveOnError){
                    // Keep the chore locally until it can be created on the server
                    choresLocalDataSource.addChore(
                        with(ChoreEntity) { choreToCreate.mapToDto().mapToDomain() }.copy(
                            createError = true
                        ))
                }
                createChoreResponse
            }
        }
    }

    /**
     * Truncate and delete share one flow: the API call passes Unit as emptyBodyResponse, and only
     * on success is the chore removed from the cache and true returned; a failure leaves the cache
     * unchanged.
     */
    override suspend fun truncateChore(choreEntity: ChoreEntity): BaseResponse<Boolean> {
        val truncateResponse = execute(emptyBodyResponse = Unit) { token, accountId ->
            choresApi.truncate(token, accountId, ChoresRequestItemIdDto(
                choreItemId = choreEntity.choreItemId
            ))
        }

        return when (truncateResponse) {
            is BaseResponse.Success -> {
                choresLocalDataSource.deleteChore(choreEntity)
                BaseResponse.Success(
                    data = true
                )
            }
            is BaseResponse.Error -> truncateResponse
        }
    }

    /**
     * Same flow as truncateChore, using the delete endpoint.
     */
    override suspend fun deleteChore(choreEntity: ChoreEntity): BaseResponse<Boolean> {
        val deleteResponse = execute(emptyBodyResponse = Unit) { token, accountId ->
            choresApi.delete(token, accountId, ChoresRequestItemIdDto(
                choreItemId = choreEntity.choreItemId
            ))
        }

        return when (deleteResponse) {
            is BaseResponse.Success -> {
                choresLocalDataSource.deleteChore(choreEntity)
                BaseResponse.Success(
                    data = true
                )
            }
            is BaseResponse.Error -> deleteResponse
        }
    }

    /**
     * Reports a change unless description and completion both match the cached copy for the
     * chore's start day; other fields are not compared.
     */
    override fun hasChoreChanged(choreEntity: ChoreEntity): Boolean {
        // Without a start date the cached day can't be located, so the chore counts as changed.
        if (choreEntity.startDate == null) return true

        val dateChoreStartTime = Calendar.getInstance()
        dateChoreStartTime.time = choreEntity.startDate

        // first needs the chore to be cached under that exact start time; with no match it throws
        // NoSuchElementException.
        val choreLocalStorage = choresLocalDataSource.getChoresForDay(dateChoreStartTime).first {
            it.choreItemId == choreEntity.choreItemId
        }

        return !(choreLocalStorage.description == choreEntity.description &&
                choreLocalStorage.isComplete == choreEntity.isComplete)
    }

    /**
     * Recurring chores go through replace and one-off chores through edit; both return true on
     * success.
     */
    override suspend fun updateSingleChoreInstance(choreEntity: ChoreEntity): BaseResponse<Boolean> {
        return if (with(ChoreEntity) { choreEntity.hasRecurrence() }) replaceChore(choreEntity) else editChore(choreEntity)
    }

    override suspend fun editChore(choreEntity: ChoreEntity): BaseResponse<Boolean> {
        val editChoreResponse = execute { token, accountId ->
            choresApi.edit(token, accountId, choresRequestItem = ChoresRequestItemDto(
                item = with(ChoreEntity) { choreEntity.mapToDto() }
            ))
        }

        return when (editChoreResponse) {
            is BaseResponse.Success -> {

                val domainChore = with(ChoreEntity) { editChoreResponse.data.mapToDomain() }
                choresLocalDataSource.updateChore(domainChore)

                BaseResponse.Success(
                    data = true
                )
            }
            is BaseResponse.Error -> {
                // The local edit is cached with updateError set, so on the next month reload
                // keepChoresWithErrors keeps it over the server's copy, taking only recurrence and
                // version from the server.
                choresLocalDataSource.updateChore(choreEntity.copy(
                    updateError = true)
                )
                editChoreResponse
            }
        }
    }

    /**
     * Same flow as editChore, using the replace endpoint, including the updateError copy on
     * failure.
     */
    override suspend fun replaceChore(choreEntity: ChoreEntity): BaseResponse<Boolean> {
        val replaceChoreResponse = execute { token, accountId ->
            choresApi.replace(token, accountId, choresRequestItem = ChoresRequestItemDto(
                item = with(ChoreEntity) { choreEntity.mapToDto() }
            ))
        }

        return when (replaceChoreResponse) {
            is BaseResponse.Success -> {

                val domainChore = with(ChoreEntity) { replaceChoreResponse.data.mapToDomain() }
                choresLocalDataSource.updateChore(domainChore)

                BaseResponse.Success(
                    data = true
                )
            }
            is BaseResponse.Error -> {
                choresLocalDataSource.updateChore(choreEntity.copy(
                    updateError = true)
                )
                replaceChoreResponse
            }
        }
    }

    /**
     * Unlike the other writes, a split never touches the cache, so a later getChores without
     * forceUpdate returns the month as it was before the split.
     */
    override suspend fun splitChore(choreEntity: ChoreEntity): BaseResponse<Boolean> {
        val splitChoreResponse = execute { token, accountId ->
            choresApi.split(token, accountId, choresRequestItem = ChoresRequestItemDto(
                item = with(ChoreEntity) { choreEntity.mapToDto() }
            ))
        }

        return when (splitChoreResponse) {
            is BaseResponse.Success -> {

                BaseResponse.Success(
                    data = true
                )
            }
            is BaseResponse.Error -> splitChoreResponse
        }
    }

    /**
     * The pin calls delegate straight to the local data source with no network call.
     */
    override fun savePin(accountPersonId: String) {
        choresLocalDataSource.savePin(accountPersonId)
    }

    override fun deletePin(accountPersonId: String) {
        choresLocalDataSource.deletePin(accountPersonId)
    }

    override fun getPinnedAccountPersonsIds(): List<String> {
       return choresLocalDataSource.getPinnedAccountPersonsIds()
    }
}
