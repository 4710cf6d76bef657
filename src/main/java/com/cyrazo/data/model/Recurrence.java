/*
 * Holds a recurrence as JSON-mapped fields: a flag, an array of rules indexed by position, an end
 * day written as a date only, and text pieces joined on demand. Rules are read and written by
 * index through setRule and getRule, which grow or bounds-check the array, so callers need not
 * size it first.
 */
package com.cyrazo.data.model;

import com.cyrazo.android.util.ArrayUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

/**
 * NON_DEFAULT leaves out fields at their default, so a false nonRoutine and null arrays are not
 * written.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class Recurrence {

    public boolean nonRoutine;

    public CalendarItemDetails.RecurrenceRule[] rules;

    @JsonSerialize(using = Model.DateOnlySerializer.class)
    @JsonDeserialize(using = Model.DateOnlyDeserializer.class)
    public Date endDay;

    public String[] text;

    @JsonIgnore
    public String getJoinedText() {
        // A null array gives null rather than an empty string, while an empty array gives "".
        // Pieces are joined with no separator, so {"Every ", "Monday"} gives "Every Monday".
        if (text != null) {
            StringBuilder joined = new StringBuilder();
            for (String textPiece : text) {
                joined.append(textPiece);
            }
            return joined.toString();
        } else {
            return null;
        }
    }

    /**
     * Sets the rule at the given position, growing the rules array as needed.
     * @param i - index of the rule to set, so rule number 3 = 2
     * @param rule - the rule
     */
    public void setRule(CalendarItemDetails.RecurrenceRule rule, int i) {
        if (this.rules == null) {
            this.rules = new CalendarItemDetails.RecurrenceRule[i + 1];
        }
        // The array is replaced by one of exactly i + 1 slots, so for a two-slot array and i = 4
        // it grows to five slots. A negative i makes the assignment below throw.
        if (this.rules.length < i + 1) {
            CalendarItemDetails.RecurrenceRule[] newRules =
                ArrayUtils.copyOf(this.rules, i + 1);
            this.rules = newRules;
        }
        this.rules[i] = rule;
    }


    @JsonIgnore
    public CalendarItemDetails.RecurrenceRule getRule(int i) {
        // An index past the end gives null, the same as an unset slot; i = -1 passes the check (0
        // >= 0) and then throws on rules[-1].
        if (rules != null && rules.length >= i + 1) {
            return rules[i];
        } else {
            return null;
        }
    }

}
