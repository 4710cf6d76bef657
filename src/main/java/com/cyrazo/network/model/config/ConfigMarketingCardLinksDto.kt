/*
 * Pairs two nullable ConfigMarketingActionDto values; either may be missing independently.
 */
package com.cyrazo.network.model.config

data class ConfigMarketingCardLinksDto(
    val cardAction: ConfigMarketingActionDto?,
    val buttonAction: ConfigMarketingActionDto?
)
