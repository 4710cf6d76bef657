/*
 * Wraps one calendar item found by a search together with optional highlighted fields, and builds
 * display text for its description, location and notes. Each getter prefers a non-blank highlight,
 * rendered from markdown into styled text with Bypass, and otherwise falls back to the plain item
 * or its appointment details.
 */
package com.cyrazo.data.model;

import android.content.Context;

import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import in.uncod.android.bypass.Bypass;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CalendarSearchItem extends Model {
    public CalendarItem item;
    public Highlight highlight;

    @Override
    public String getId() {
        return null;
    }

    @JsonIgnore
    public CharSequence getDescription(Context context) {
        String description;
        // A highlight that is null, empty or whitespace-only is ignored, and the item's own
        // description is returned unstyled.
        if (highlight != null && !StringUtils.isNullOrEmptyOrWhitespace(highlight.description)) {
            description = highlight.description;
            return new Bypass(context).markdownToSpannable(description);
        }
        return item.description;
    }

    @JsonIgnore
    public CharSequence getLocation(Context context, boolean includeParens) {
        String location;
        if (highlight != null && !StringUtils.isNullOrEmptyOrWhitespace(highlight.location)) {
            location = highlight.location;
            // Parentheses are added before markdown rendering and only when includeParens is set,
            // so "Room 4" becomes "(Room 4)".
            location = includeParens ? "(" + location + ")" : location;
            return new Bypass(context).markdownToSpannable(location);
        }
        // This fallback always wraps a non-blank location in parentheses, whatever includeParens
        // says, and returns an empty string when there are no details or the location is blank.
        AppointmentDetails details = item.getAppointmentDetails();
        if (details != null) {
            location = details.mDetails.location;
            if (!StringUtils.isNullOrEmptyOrWhitespace(location)) {
                return "(" + location + ")";
            }
        }
        return "";
    }

    @JsonIgnore
    public CharSequence getNotes(Context context) {
        String notes;
        if (highlight != null && !StringUtils.isNullOrEmptyOrWhitespace(highlight.notes)) {
            notes = highlight.notes;
            return new Bypass(context).markdownToSpannable(notes);
        }
        // Without a usable highlight, notes come from the appointment details, or an empty string
        // when the item has none.
        AppointmentDetails details = item.getAppointmentDetails();
        if (details != null) {
            return details.getNotesOrNotesPlain();
        }
        return "";
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Highlight {
        public String description;
        public String location;
        public String notes;
    }
}
