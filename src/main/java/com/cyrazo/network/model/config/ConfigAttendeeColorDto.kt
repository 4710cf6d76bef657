/*
 * Attendee color entry from config; any of its four fields may be null.
 */
package com.cyrazo.network.model.config

data class ConfigAttendeeColorDto(val color: String?, val name: String?, val text: String?, val opacity: Double?)
