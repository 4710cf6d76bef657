/*
 * Holds separate actions for the card and its button, each defaulting to a default action entity.
 */
package com.cyrazo.data.model.config

data class ConfigMarketingCardLinksEntity(
    val cardAction: ConfigMarketingActionEntity = ConfigMarketingActionEntity(),
    val buttonAction: ConfigMarketingActionEntity = ConfigMarketingActionEntity(),
)
