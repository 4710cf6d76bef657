/*
 * Wraps a calendar item found by search together with the server's highlight fragments. Each
 * display getter prefers a non-blank highlight, which Bypass renders from markdown into a
 * spannable. Without one it falls back to the plain item data. The fallbacks read item without a
 * null check, so item must be set whenever the matching highlight is missing or blank.
 */
package com.cyrazo.android.data.newmodel;

import android.content.Context;

import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import in.uncod.android.bypass.Bypass;

public class CalendarSearchItem extends Model
{
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public CalendarItem item;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Highlight highlight;

    public static class Highlight
    {
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String description;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String location;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String notes;
    }

    @JsonIgnore
    public CharSequence getDescription(Context context)
    {
        CharSequence description;
        if (highlight == null || StringUtils.isNullOrEmptyOrWhitespace(highlight.description))
        {
            // The fallback returns the raw description without markdown rendering.
            description = item.description;
        }
        else
        {
            Bypass bypass = new Bypass(context);
            description = bypass.markdownToSpannable(highlight.description);
        }

        return description;
    }

    @JsonIgnore
    public CharSequence getLocation(Context context, boolean braces)
    {
        CharSequence location;
        // The fallback wraps a non-blank location in parentheses whatever braces is, so "Room 4"
        // becomes "(Room 4)". It gives "" when there are no details or the location is blank. Only
        // the highlight path checks braces.
        if (highlight == null || StringUtils.isNullOrEmptyOrWhitespace(highlight.location))
        {
            location = "";
            AppointmentDetails details = item.getAppointmentDetails();
            if (details != null)
            {
                String l = details.mDetails.location;
                if (!StringUtils.isNullOrEmptyOrWhitespace(l))
                {
                    location = "(" + l + ")";
                }
            }
        }
        else
        {
            String l = highlight.location;
            if (braces)
            {
                l = "(" + l + ")";
            }

            Bypass bypass = new Bypass(context);
            location = bypass.markdownToSpannable(l);
        }

        return location;
    }

    @JsonIgnore
    public CharSequence getNotes(Context context)
    {
        // Starts as an empty string, which is returned when the fallback finds no appointment
        // details.
        CharSequence notes = "";
        if (highlight == null || StringUtils.isNullOrEmptyOrWhitespace(highlight.notes))
        {
            AppointmentDetails details = item.getAppointmentDetails();
            if (details != null)
            {
                notes = details.getNotesOrNotesPlain();
            }
        }
        else
        {
            Bypass bypass = new Bypass(context);
            notes = bypass.markdownToSpannable(highlight.notes);
        }

        return notes;
    }

    @Override
    public String getId() { return null; }

}
