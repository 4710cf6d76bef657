/*
 * Maps the seven two-letter weekday codes used in JSON to enum constants through Gson.
 */
package com.cyrazo.network.model.chores

import com.google.gson.annotations.SerializedName

enum class DayEnumDto(val value: String) {
    @SerializedName("MO")
    MONDAY("MO"),

    @SerializedName("TU")
    TUESDAY("TU"),

    @SerializedName("WE")
    WEDNESDAY("WE"),

    @SerializedName("TH")
    THURSDAY("TH"),

    @SerializedName("FR")
    FRIDAY("FR"),

    @SerializedName("SA")
    SATURDAY("SA"),

    @SerializedName("SU")
    SUNDAY("SU"),
}
