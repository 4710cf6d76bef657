/*
 * Bridges calendar data calls to CalendarApi. Every method hands its API call to the inherited
 * execute, whose lambda receives the token and account id the endpoint needs. Where a body is
 * expected, mapTo then converts the network data into entities. Month reads and writes yield
 * CalendarMonthEntity, item create and edit yield CalendarEventEntity, delete yields an unmapped
 * response, and birthdays yield BirthdayEntity.
 */
package com.cyrazo.data.repository.calendar.remote

import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.calendar.CalendarMonthEntity
import com.cyrazo.data.model.calendar.birthday.BirthdayEntity
import com.cyrazo.data.model.calendar.mapToEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.auth.AuthRepository
import com.cyrazo.data.repository.base.BaseRepository
import com.cyrazo.network.api.CalendarApi
import com.cyrazo.network.model.calendar.item_v2004.request.CalendarRequestDto
import com.cyrazo.network.model.calendar.item_v2412.request.DeleteCalendarItemRequestDto

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The auth repository and dispatcher go only to BaseRepository; this class keeps just the API as
 * its own field.
 */
internal class CalendarRemoteDataSourceImpl @Inject constructor(
    private val calendarApi: CalendarApi,
    authRepository: AuthRepository,
    coroutineDispatcher: CoroutineDispatcher,
) : BaseRepository(authRepository, coroutineDispatcher), CalendarRemoteDataSource {

    /**
     * Year and month strings pass to the API unchanged, and the returned month payload is
     * converted with mapToEntity.
     */
    override suspend fun getCalendarData(year: String, month: String): BaseResponse<CalendarMonthEntity> {
        return execute { token, accountId ->
            calendarApi.getCalendarData(year, month, accountId, token)
        }.mapTo { data ->
            data.mapToEntity()
        }
    }

    /**
     * Sends the update list for one year and month, and returns the month the server sends back,
     * so the caller gets the changed month in the same round trip.
     */
    override suspend fun postCalendarData(
        year: String,
        month: String,
        calendarUpdates: List<CalendarRequestDto>,
    ): BaseResponse<CalendarMonthEntity> {
        return execute { token, accountId ->
            calendarApi.postCalendarData(
                year,
                month,
                accountId,
                token,
                calendarUpdates,
            )
        }.mapTo { data ->
            data.mapToEntity()
        }
    }

    /**
     * Uses the same create endpoint as createCalendarItem, but the body comes from
     * mapToOnBoardingItem, which takes no notify list.
     */
    override suspend fun createOnBoardingCalendarItem(
        item: CalendarEventEntity,
    ): BaseResponse<CalendarEventEntity> {
        return execute { token, accountId ->
            calendarApi.createCalendarItem(
                accountId,
                token,
                item.mapToOnBoardingItem(),
            )
        }.mapTo { data ->
            data.mapToEntity()
        }
    }

    /**
     * A null notifyPersons is handed to mapToItemRequest as it is.
     */
    override suspend fun createCalendarItem(
        item: CalendarEventEntity,
        notifyPersons: List<String>?,
    ): BaseResponse<CalendarEventEntity> {
        return execute { token, accountId ->
            calendarApi.createCalendarItem(
                accountId,
                token,
                item.mapToItemRequest(notifyPersons),
            )
        }.mapTo { data ->
            data.mapToEntity()
        }
    }

    /**
     * Unlike create, the edit response is read as a list: items must be non-null and non-empty, or
     * the !! or first() call throws, and only the first item is mapped.
     */
    override suspend fun editCalendarItem(
        item: CalendarEventEntity,
        notifyPersons: List<String>?,
    ): BaseResponse<CalendarEventEntity> {
        return execute { token, accountId ->
            calendarApi.editCalendarItem(
                accountId,
                token,
                item.mapToItemRequest(notifyPersons),
            )
        }.mapTo { data ->
            data.items!!.first().mapToEntity()
        }
    }

    /**
     * The id, notify list and version travel together in DeleteCalendarItemRequestDto, and the
     * result skips mapTo.
     */
    override suspend fun deleteCalendarItem(
        id: String,
        notifyPersons: List<String>,
        version: Int,
    ): BaseResponse<Any> {
        // The delete endpoint has no body, so Unit stands in for it.
        return execute(emptyBodyResponse = Unit) { token, accountId ->
            calendarApi.deleteCalendarItem(
                accountId,
                token,
                DeleteCalendarItemRequestDto(
                    id,
                    notifyPersons,
                    version,
                ),
            )
        }
    }

    /**
     * The with block brings BirthdayEntity's companion scope in, so that its mapToDomain
     * conversion resolves on the response data.
     */
    override suspend fun fetchBirthdays(): BaseResponse<BirthdayEntity> {
        return execute { token, accountId ->
            calendarApi.getBirthdaysData(accountId, token)
        }.mapTo { data ->
            with(BirthdayEntity) { data.mapToDomain() }
        }
    }
}
