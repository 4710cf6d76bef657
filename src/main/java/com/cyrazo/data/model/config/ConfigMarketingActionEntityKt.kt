@file:JvmName("ConfigMarketingActionEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigMarketingActionDto

/** Maps [ConfigMarketingActionDto] to [ConfigMarketingActionEntity]. */
fun ConfigMarketingActionDto.mapToEntity(): ConfigMarketingActionEntity = ConfigMarketingActionEntity(
    url = url ?: "",
    inApp = inApp ?: false,
    label = label ?: ""
)
