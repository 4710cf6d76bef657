/*
 * Renders a list item as styled text for email. Headers appear in bold, completed items get an " x
 * " marker with struck-through highlighted text, and others get a " - " marker. HTML text is
 * preferred over plain text.
 */
package com.cyrazo.android.util.extension

import android.content.Context
import android.text.Html
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import com.cyrazo.android.R
import com.cyrazo.data.model.ListItem

fun ListItem.getEmailText(context: Context): SpannableString {
    if (isHeader) {
        return SpannableString(Html.fromHtml("<b>" + this.text + "</b>"))
    }

    var text = this.textHTML
    if (text == null) {
        text = this.text
    }

    if (isCompleted != null && isCompleted == true) {
        val spannable = SpannableString(Html.fromHtml(" x " + text))
        // Both spans start at offset 2 and run to the end, leaving the marker's first two
        // characters unstyled.
        spannable.setSpan(StrikethroughSpan(), 2, spannable.length, 0)

        spannable.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.strikethrough_highlight)),
            2,
            spannable.length,
            0
        )
        return spannable
    } else {
        return SpannableString(Html.fromHtml(" - " + text))
    }
}
