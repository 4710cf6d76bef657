/*
 * Immutable set of string settings: an Int-keyed palette, a list of attendee entries and nine
 * single values, each empty by default.
 */
package com.cyrazo.data.model.config

data class ConfigColorsEntity(
    val attendeePalette: Map<Int, String> = emptyMap(),
    val attendeeList: List<ConfigAttendeeColorEntity> = emptyList(),
    val header: String = "",
    val accent: String = "",
    val navTextActive: String = "",
    val navTextPassive: String = "",
    val titleBar: String = "",
    val background: String = "",
    val titleBarText: String = "",
    val navBackground: String = "",
    val calMonthViewDayNum: String = ""
)
