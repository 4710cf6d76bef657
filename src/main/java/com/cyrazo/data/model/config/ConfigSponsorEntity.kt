package com.cyrazo.data.model.config

/**
 * @property birthdays Birthday sponsor details (logo url, logo link url and tracking url)
 */
data class ConfigSponsorEntity(
    val birthdays: ConfigSponsorBirthdayEntity = ConfigSponsorBirthdayEntity()
)
