/*
 * Carries colour settings as a nullable palette map keyed by integer, a nullable entry list and
 * nullable strings.
 */
package com.cyrazo.network.model.config

/**
 * As a data class, two instances compare equal only when every field matches, nulls included.
 */
data class ConfigColorsDto(
        val attendeePalette: Map<Int, String>?,
        val attendeeList: List<ConfigAttendeeColorDto>?,
        val accent: String?,
        val background: String?,
        val calMonthViewDayNum: String?,
        val header: String?,

        val navBackground: String?,
        val navTextActive: String?,
        val navTextPassive: String?,

        val titleBar: String?,
        val titleBarText: String?
)
