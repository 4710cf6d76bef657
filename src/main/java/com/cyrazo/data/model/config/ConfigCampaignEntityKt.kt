/*
 * Builds the campaign entity from its DTO, turning a null name or null lists into empty values.
 */
@file:JvmName("ConfigCampaignEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigCampaignDto

fun ConfigCampaignDto.mapToEntity() = ConfigCampaignEntity(
    cardName = cardName.orEmpty(),
    lists = lists.orEmpty()
)
