/*
 * Holds the detail part of a calendar entry as a Jackson-mapped model, with nested types for
 * recurrence rules, to-do list parents and meal items. Field annotations decide what gets written:
 * NON_DEFAULT and NON_NULL drop default or null values, NON_EMPTY drops empty lists, and the day
 * fields go through the DateOnly serializer and deserializer pair. A back reference to the owning
 * CalendarItem is set with setParent and ignored by Jackson. Through it, setBirthYear moves the
 * parent's start day into the stored birth year. Recurrence rules sit in an array addressed by
 * position, and checkCreateFirstRecurrenceRule makes sure slot 0 holds a rule.
 */
package com.cyrazo.androidfree.newmodel;

import com.cyrazo.androidfree.util.ArraysUtils;
import com.cyrazo.androidfree.util.DateUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_DEFAULT;
import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_EMPTY;
import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

public class CalendarItemDetails extends Model
{
    @JsonInclude(NON_DEFAULT)
    public String name;

    public String notes;
    public String notesPlain;

    public String location;

    @JsonInclude(NON_DEFAULT)
    public boolean completed;

    @JsonInclude(NON_DEFAULT)
    public String householdMember;
    public Recurrence recurrence;

    @JsonInclude(NON_NULL)
    @JsonDeserialize(using = DateOnlyDeserializer.class)
    @JsonSerialize(using = DateOnlySerializer.class)
    public Date recurrenceStartDay;
    /**
     * Read and written only through getId and setId, and null until setId is called.
     */
    private String _id = null;

    @JsonInclude(NON_DEFAULT)
    public boolean readOnly = false;

    /**
     * Internal, only applicable for Birthday and Anniversary
     */
    private int _birthYear = -1;

    /**
     * ToDo Parents
     */
    @JsonInclude(NON_EMPTY)
    public List<ToDoListParent> parents = new LinkedList<ToDoListParent>();

    private CalendarItem mParent;

    /**
     * Only applicable for Meals
     */
    @JsonInclude(NON_DEFAULT)
    public String mealType;

    /**
     * Only applicable for Meals
     */
    @JsonInclude(NON_EMPTY)
    public List<MealItem> mealItems = new LinkedList<MealItem>();


    /**
     * Recurrence block: rules addressed by index, display text split into pieces, and an optional
     * end day.
     */
    public static class Recurrence
    {
        public RecurrenceRule[] rules;

        @JsonInclude(NON_DEFAULT)
        public boolean nonRoutine;

        public String[] text;

        @JsonInclude(NON_NULL)
        @JsonDeserialize(using = DateOnlyDeserializer.class)
        @JsonSerialize(using = DateOnlySerializer.class)
        public Date endDay;

        @JsonIgnore
        public String getJoinedText() {
            String result = null;
            if (text != null )
            {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < text.length; i++) {
                    sb.append(text[i]);
                }
                result = sb.toString();
            }
            return result;
        }

        /**
         * Creates the array with position+1 slots when there is none. When the array is shorter
         * than that, it is grown through ArraysUtils.copyOf. It never shrinks, and a negative
         * position throws.
         */
        public void setRule(RecurrenceRule rule, int position)
        {
            if (rules == null)
            {
                rules = new RecurrenceRule[position + 1];
            }

            if (rules.length < position+1)
            {
                rules = ArraysUtils.copyOf(rules, position+1);
            }

            rules[position] = rule;
        }


        /**
         * Returns null for a missing array, an index past the end, or an empty slot, so callers
         * cannot tell these cases apart.
         */
        @JsonIgnore
        public RecurrenceRule getRule(int position)
        {
            RecurrenceRule _rule = null;

            if ( rules != null && rules.length >= position + 1)
            {
                 _rule = rules[position];
            }


            return _rule;
        }
    }

    /**
     * A single rule: frequency, optional by-day, by-month and by-month-day filters, an interval
     * and an optional end.
     */
    public static class RecurrenceRule
    {
        public String frequency;

        /**
         * The filters are private. Setters store the result of ArraysUtils.copyOf rather than the
         * caller's array, while getters return the stored array itself.
         */
        @SuppressWarnings("MismatchedReadAndWriteOfArray")
        private String[] _byDay;

        @SuppressWarnings("MismatchedReadAndWriteOfArray")
        private int[] _byMonth;

        @SuppressWarnings("MismatchedReadAndWriteOfArray")
        private int[] _byMonthDay;

        /**
         * An interval of 0 is the default, and NON_DEFAULT leaves it out of the output.
         */
        @JsonInclude(NON_DEFAULT)
        public int interval = 0;

        public static class EndRecurrence
        {
            @JsonInclude(NON_NULL)
            @JsonDeserialize(using = DateOnlyDeserializer.class)
            @JsonSerialize(using = DateOnlySerializer.class)
            public Date untilDay;
        }

        public EndRecurrence end;

        /**
         * Creates end on first use. Passing null still leaves an EndRecurrence object in place,
         * with a null untilDay.
         */
        public void setEndRecurrenceUntilDay(Date untilDay)
        {
            if (end == null)
            {
                end = new EndRecurrence();
            }

            end.untilDay = untilDay;
        }

        /**
         * Returns null both when there is no end object and when its untilDay is unset.
         */
        @JsonIgnore
        public Date getEndRecurrenceUntilDay()
        {
            return end == null ? null : end.untilDay;
        }


        public String[] getByDay() {
            return _byDay;
        }

        public int[] getByMonth() {
            return _byMonth;
        }

        public int[] getByMonthDay() {
            return _byMonthDay;
        }

        public void setByDay(String[] values)
        {
            if (values == null) {
                this._byDay = null;
            }
            else {
                this._byDay = ArraysUtils.copyOf(values, values.length);
            }
        }

        public void setByMonth(int[] values)
        {
            if (values == null) {
                this._byMonth = null;
            }
            else {
                this._byMonth = ArraysUtils.copyOf(values, values.length);
            }
        }


        public void setByMonthDay(int[] values)
        {
            if (values == null) {
                this._byMonthDay = null;
            }
            else {
                this._byMonthDay = ArraysUtils.copyOf(values, values.length);
            }
        }

    }

    /**
     * Precondition: mParent and its start day are non-null. The method keeps the parent's month
     * and day and replaces the year with _birthYear. For example, a start day in 2024 with a birth
     * year of 1980 becomes the same month and day in 1980. Nothing changes when no birth year is
     * stored or the year already matches.
     */
    protected void updateParentDay()
    {
        Date newStartDay = this.mParent.getStartDay();
        Calendar cal = Calendar.getInstance();
        cal.setTime(newStartDay);

        if ( _birthYear > 0 && cal.get(Calendar.YEAR) != this._birthYear)
        {
            // Dates with a birth year will actually carry their birth year.
            newStartDay = DateUtils.getDate(_birthYear, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            mParent.setStartDay(newStartDay, true);
        }
    }

    /**
     * Ensures a Recurrence and a rule in slot 0 exist and leaves any existing ones untouched, so
     * repeated calls change nothing.
     */
    public void checkCreateFirstRecurrenceRule()
    {
        if (this.recurrence == null)
            this.recurrence = new Recurrence();

        RecurrenceRule rule = this.recurrence.getRule(0);

        if (rule == null)
        {
            rule = new RecurrenceRule();
            this.recurrence.setRule(rule, 0);
        }
    }

    /**
     * A value of -1 means no birth year is stored.
     */
    @JsonInclude(NON_DEFAULT)
    public int getBirthYear() {
        return _birthYear;
    }

    /**
     * Years from 1 to 1899 are raised to 1900, so 1850 becomes 1900. Zero or a negative year
     * resets the field to -1 and does not touch the parent. A positive year also realigns the
     * parent's start day when a parent is set.
     */
    public void setBirthYear(int birthYear)
    {
        if (birthYear > 0 && birthYear < 1900 )
        {
            birthYear = 1900;
        }
        if (birthYear > 0 )
        {
            this._birthYear = birthYear;

            if (mParent != null)
            {
                updateParentDay();
            }
        }
        else
        {
            this._birthYear = -1;
        }
    }

    @JsonIgnore
    public void setParent(CalendarItem parent) {
        this.mParent = parent;
    }

    @JsonIgnore
    public CalendarItem getParent() {
         return mParent;
    }


    @Override
    @JsonIgnore(false)
    @JsonInclude(NON_NULL)
    public String getId()
    {
        return _id;
    }

    public void setId(String id)
    {
        this._id = id;
    }

    /**
     * ToDoList entry
     *
     */
    public static class ToDoListParent
    {
        /**
         * Id and title of a to-do list this item belongs to.
         */
        public String id;
        public String title;
    }

    /**
     * One meal entry: free text plus a recipe id, which stays 0 when the JSON omits it.
     */
    public static class MealItem
    {
        public String text;
        public int recipeId;
    }
}
