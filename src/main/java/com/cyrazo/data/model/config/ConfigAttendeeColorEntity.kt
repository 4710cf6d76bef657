/*
 * Immutable attendee entry made of three strings and an opacity, defaulting to empty strings and
 * 0.0.
 */
package com.cyrazo.data.model.config

data class ConfigAttendeeColorEntity(
    val color: String = "",
    val name: String = "",
    val text: String = "",
    val opacity: Double = 0.0
)
