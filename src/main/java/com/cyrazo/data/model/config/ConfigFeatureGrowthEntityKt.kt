/*
 * Maps growth DTOs to entities, so a missing dialog or count becomes a default.
 */
@file:JvmName("ConfigFeatureGrowthEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigFeatureGrowthDto
import com.cyrazo.network.model.config.LoveDialogDto

fun ConfigFeatureGrowthDto.mapToEntity() = ConfigFeatureGrowthEntity(
    loveDialog = loveDialog?.mapToEntity() ?: LoveDialogEntity()
)

/**
 * Null counts become 0, so fanDays = 3 alone maps to initialOpens 0, fanDays 3, riskDays 0.
 */
fun LoveDialogDto.mapToEntity() = LoveDialogEntity(
    initialOpens = initialOpens ?: 0,
    fanDays = fanDays ?: 0,
    riskDays = riskDays ?: 0
)
