/*
 * Advertising settings with one nullable Int, left null by Gson when absent.
 */
package com.cyrazo.network.model.config

data class AdvertisingDto(
    val showEveryNthView: Int?
)
