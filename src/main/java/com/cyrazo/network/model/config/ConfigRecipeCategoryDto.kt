/*
 * Describes a category by five nullable fields; a null Boolean is neither true nor false.
 */
package com.cyrazo.network.model.config

data class ConfigRecipeCategoryDto(
    val category: String?,
    val isSponsored: Boolean?,
    val tag: String?,
    val urlKey: String?,
    val isUpsell: Boolean?
)
