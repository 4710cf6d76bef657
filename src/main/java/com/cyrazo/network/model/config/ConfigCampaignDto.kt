/*
 * Campaign config holding a nullable card name and a nullable list of strings.
 */
package com.cyrazo.network.model.config

data class ConfigCampaignDto(val cardName: String?, val lists: List<String>?)
