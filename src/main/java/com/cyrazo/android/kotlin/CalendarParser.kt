/*
 * Jackson model pairing the parse request, under request, with the calendar item it produced,
 * under parsedEvent.
 */
package com.cyrazo.android.kotlin

import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.Model
import com.fasterxml.jackson.annotation.JsonProperty

class CalendarParser : Model() {

    @JsonProperty("request")
    var mRequest: CalendarParserRequest = CalendarParserRequest()

    @JsonProperty("parsedEvent")
    var mCalendarItem: CalendarItem = CalendarItem()

    override fun getId(): String {
        return ""
    }

}
