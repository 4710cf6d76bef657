/*
 * Holds a single optional LoveDialogDto value, which may be null.
 */
package com.cyrazo.network.model.config

data class ConfigFeatureGrowthDto(
        val loveDialog: LoveDialogDto?
)
