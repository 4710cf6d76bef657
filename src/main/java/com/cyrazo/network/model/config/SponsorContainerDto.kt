/*
 * Wraps a single nullable SponsorDto, so callers must null-check birthdays first.
 */
package com.cyrazo.network.model.config

data class SponsorContainerDto(
    val birthdays: SponsorDto?
)
