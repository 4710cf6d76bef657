/*
 * Declares Retrofit calls for calendar data across three path versions: month fetch and batch post
 * under 2004, single-item create, edit and delete under 2412, and birthdays under 2406. Every call
 * places the account id in the path and sends an Authorization header.
 */
package com.cyrazo.network.api

import com.cyrazo.network.model.calendar.item_v2004.request.CalendarRequestDto
import com.cyrazo.network.model.calendar.item_v2004.response.CalendarMonthResponseDto
import com.cyrazo.network.model.calendar.item_v2406.CalendarItemsResponseDto
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemDto
import com.cyrazo.network.model.calendar.item_v2412.request.CalendarItemRequestDto
import com.cyrazo.network.model.calendar.item_v2412.request.DeleteCalendarItemRequestDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface CalendarApi {

    /**
     * Year and month are strings put into the path as given, after URL encoding, so the caller
     * decides their format, for example whether March is sent as 3 or 03.
     */
    @GET("/api/ext/2004/{accountId}/calendar/{year}/{month}")
    suspend fun getCalendarData(
        @Path("year") year: String,
        @Path("month") month: String,
        @Path("accountId") accountId: String,
        @Header("Authorization") authToken: String
    ): Response<CalendarMonthResponseDto>

    /**
     * Uses the same path as getCalendarData but as a POST carrying a list of updates. It replies
     * with the same month response type as the GET.
     */
    @POST("/api/ext/2004/{accountId}/calendar/{year}/{month}")
    suspend fun postCalendarData(
        @Path("year") year: String,
        @Path("month") month: String,
        @Path("accountId") accountId: String,
        @Header("Authorization") authToken: String,
        @Body batchOfUpdates: List<CalendarRequestDto>
    ): Response<CalendarMonthResponseDto>

    /**
     * Create returns a single CalendarItemDto, while edit, which takes the same request type,
     * returns a CalendarItemsResponseDto.
     */
    @POST("/api/ext/2412/{accountId}/calendar/item/create")
    suspend fun createCalendarItem(
        @Path("accountId") accountId: String,
        @Header("Authorization") authToken: String,
        @Body item: CalendarItemRequestDto,
    ): Response<CalendarItemDto>

    @POST("/api/ext/2412/{accountId}/calendar/item/edit")
    suspend fun editCalendarItem(
        @Path("accountId") accountId: String,
        @Header("Authorization") authToken: String,
        @Body item: CalendarItemRequestDto,
    ): Response<CalendarItemsResponseDto>

    /**
     * The Unit response type makes Retrofit discard any body, so only the status is meaningful.
     */
    @POST("/api/ext/2412/{accountId}/calendar/item/delete")
    suspend fun deleteCalendarItem(
        @Path("accountId") accountId: String,
        @Header("Authorization") authToken: String,
        @Body item: DeleteCalendarItemRequestDto
    ): Response<Unit>

    /**
     * Takes no year or month, so it is not limited to one month, and it shares its response type
     * with editCalendarItem.
     */
    @GET("/api/ext/2406/{accountId}/calendar/birthdays")
    suspend fun getBirthdaysData(
        @Path("accountId") accountId: String,
        @Header("Authorization") authToken: String
    ): Response<CalendarItemsResponseDto>
}
