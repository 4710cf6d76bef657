/*
 * Holds growth settings: only a love dialog, default-constructed when omitted.
 */
package com.cyrazo.data.model.config

data class ConfigFeatureGrowthEntity(
    val loveDialog: LoveDialogEntity = LoveDialogEntity()
)
