/*
 * Groups four settings. Both agendas carry only an email flag, while calendar item notification
 * and reminder also carry push and default flags.
 */
package com.cyrazo.network.model.family

data class SettingsResponseDto(
        val dailyAgenda: EmailCommunicationSettingDto?,
        val weeklyAgenda: EmailCommunicationSettingDto?,
        val calendarItemNotification: CommunicationSettingDto?,
        val calendarItemReminder: CommunicationSettingDto?
)
