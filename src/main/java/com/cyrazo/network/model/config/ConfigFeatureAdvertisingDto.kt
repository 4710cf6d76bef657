/*
 * Bundles nullable advertising settings: a suppress flag, a sponsor holder, an integer default,
 * keywords and recommendations.
 */
package com.cyrazo.network.model.config

data class ConfigFeatureAdvertisingDto(
        val suppressAds: Boolean?,

        val sponsor: SponsorContainerDto?,

        val adXClicksPerUpsellDefault: Int?,

        val keywords: ConfigKeywordsDto?,

        val recommends: RecommendsDto?
)
