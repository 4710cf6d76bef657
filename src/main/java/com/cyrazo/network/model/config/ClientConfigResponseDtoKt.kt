package com.cyrazo.network.model.config

// JSON keys of the feature sections in the client config response
const val COZI_TODAY = "feature.CoziToday"

/**
 * Changing any of these strings changes which response section Gson maps.
 */
const val FEATURE_ADVERTISING = "feature.Advertising"

const val FEATURE_GROWTH = "feature.Growth"

const val FEATURE_MARKETING = "feature.Marketing"

const val FEATURE_MEALS = "feature.Meals"
