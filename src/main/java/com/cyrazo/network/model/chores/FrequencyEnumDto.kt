/*
 * Gson matches JSON frequency strings such as "Weekly" exactly to these constants, and value holds
 * the same string.
 */
package com.cyrazo.network.model.chores

import com.google.gson.annotations.SerializedName

enum class FrequencyEnumDto(val value: String) {
    @SerializedName("Daily")
    DAILY("Daily"),

    @SerializedName("Weekly")
    WEEKLY("Weekly"),

    @SerializedName("Monthly")
    MONTHLY("Monthly"),

    @SerializedName("Yearly")
    YEARLY("Yearly")
}
