/*
 * Jackson model for a parse request carrying text, now and locale. Each field starts as an empty
 * string, so fields never set are still written out.
 */
package com.cyrazo.android.kotlin

import com.cyrazo.data.model.Model
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

class CalendarParserRequest : Model() {

    @JsonProperty("text")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    var mText: String = ""

    @JsonProperty("now")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    var mNow: String = ""

    @JsonProperty("locale")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    var mLocale: String = ""

    override fun getId(): String {
        return ""
    }

}
