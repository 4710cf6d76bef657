/*
 * Builds a keywords entity from the DTO; a null list becomes empty, and a non-null list is
 * assigned directly.
 */
package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigKeywordsDto

fun ConfigKeywordsDto.mapToEntity() =
    ConfigKeywordsEntity(
        todo = this.todo ?: emptyList(),
        shopping = this.shopping ?: emptyList(),
        calendar = this.calendar ?: emptyList(),
    )
