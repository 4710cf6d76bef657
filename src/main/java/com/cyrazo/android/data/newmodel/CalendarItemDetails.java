/*
 * Holds the detail payload of a calendar entry for Jackson: location, notes, meal items, to-do
 * parents, meal slot, completion and a recurrence built from indexed rules, each with frequency,
 * interval, end day and by-day, by-month and by-month-day lists. JsonInclude filters leave empty
 * lists, false flags, a zero interval and null dates out of written JSON. The owning CalendarItem
 * is linked by setParent and kept out of JSON. setBirthYear uses that link to move the parent's
 * start day into the birth year, so the parent must be set first for the change to reach it.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.android.util.ArrayUtils;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.Time;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CalendarItemDetails extends Model
{
    public String location;
    public String notes;
    public String notesPlain;
    public Recurrence recurrence;

    /**
     * Starts as an empty list rather than null, and NON_EMPTY leaves it out of written JSON while
     * it stays empty; parents works the same way.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<MealItem> mealItems = new LinkedList<>();

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public String name;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<ToDoListParent> parents = new LinkedList<>();

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public String householdMember;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public String mealSlot;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean completed;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = DateOnlyDeserializer.class)
    @JsonSerialize(using = DateOnlySerializer.class)
    public Date recurrenceStartDay;

    /**
     * Backing value for getId, null until set. NON_NULL together with JsonIgnore(false) on the
     * getter writes the id only when one is present.
     */
    private String _id = null;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean readOnly = false;

    /**
     * A value of -1 means no birth year is set; any value stored through setBirthYear is 1900 or
     * later.
     */
    private int _birthYear = -1;

    /**
     * Reached only through accessors marked JsonIgnore. updateParentDay dereferences it without a
     * null check.
     */
    private CalendarItem mParent;

    @JsonIgnore
    public void setParent(CalendarItem calendarItem)
    {
        mParent = calendarItem;
    }

    @JsonIgnore
    public CalendarItem getParent()
    {
        return mParent;
    }

    public void setId(String id)
    {
        _id = id;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnore(false)
    @Override
    public String getId()
    {
        return _id;
    }

    /**
     * Recurrence data: rules addressed by index, an optional end day, a nonRoutine flag left out
     * when false, and text fragments.
     */
    public static class Recurrence
    {
        public RecurrenceRule[] rules;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonDeserialize(using = DateOnlyDeserializer.class)
        @JsonSerialize(using = DateOnlySerializer.class)
        public Date endDay;

        @JsonInclude(JsonInclude.Include.NON_DEFAULT)
        public boolean nonRoutine;

        public String[] text;

        @JsonIgnore
        public String getJoinedText()
        {
            // Joins the fragments with no separator, so {"Every ", "Monday"} gives "Every Monday".
            // It returns null when text is null and "" for an empty array.
            String text = null;
            if (this.text != null)
            {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < this.text.length; ++i)
                {
                    builder.append(this.text[i]);
                }

                text = builder.toString();
            }

            return text;
        }

        /**
         * Grows the array so that idx fits, then stores the rule. With rules null and idx 2 it
         * makes a length-3 array whose slots 0 and 1 stay null; with length 1 and idx 2 it widens
         * to 3 through ArrayUtils.copyOf. A negative idx throws.
         */
        public void setRule(RecurrenceRule rule, int idx)
        {
            if (rules == null)
            {
                rules = new RecurrenceRule[idx + 1];
            }

            if (rules.length < idx + 1)
            {
                rules = ArrayUtils.copyOf(rules, idx + 1);
            }

            rules[idx] = rule;
        }

        @JsonIgnore
        public RecurrenceRule getRule(int idx)
        {
            // Returns null both for a missing array and for an index past the end, as well as for
            // an empty slot inside it.
            RecurrenceRule rule = null;
            if ((rules != null) && (rules.length >= idx + 1))
            {
                rule = rules[idx];
            }

            return rule;
        }
    }

    /**
     * The three by-lists are private fields that Jackson reaches through their public getters and
     * setters.
     */
    public static class RecurrenceRule
    {
        public String frequency;

        @JsonInclude(JsonInclude.Include.NON_DEFAULT)
        public int interval = 0;

        public EndRecurrence end;

        private String[] _byDay;
        private int[] _byMonth;
        private int[] _byMonthDay;

        /**
         * Creates the EndRecurrence holder on first use, so an until day can be set on a rule that
         * had no end.
         */
        public void setEndRecurrenceUntilDay(Date untilDay)
        {
            if (end == null)
            {
                end = new EndRecurrence();
            }

            end.untilDay = untilDay;
        }

        @JsonIgnore
        public Date getEndRecurrenceUntilDay()
        {
            return (end == null ? null: end.untilDay);
        }

        public String[] getByDay()
        {
            return _byDay;
        }

        public int[] getByMonth()
        {
            return _byMonth;
        }

        public int[] getByMonthDay()
        {
            return _byMonthDay;
        }

        /**
         * Null input clears the list; otherwise the field takes ArrayUtils.copyOf at the input's
         * full length. setByMonth and setByMonthDay follow the same pattern.
         */
        public void setByDay( String[] byDayInput )
        {
            if (byDayInput == null)
            {
                _byDay = null;
            }
            else
            {
                _byDay = ArrayUtils.copyOf(byDayInput, byDayInput.length);
            }
        }

        public void setByMonth( int[] byMonthInput )
        {
            if (byMonthInput == null)
            {
                _byMonth = null;
            }
            else
            {
                _byMonth = ArrayUtils.copyOf(byMonthInput, byMonthInput.length);
            }
        }

        public void setByMonthDay( int[] byMonthDayInput )
        {
            if (byMonthDayInput == null)
            {
                _byMonthDay = null;
            }
            else
            {
                _byMonthDay = ArrayUtils.copyOf(byMonthDayInput, byMonthDayInput.length);
            }
        }

        public static class EndRecurrence
        {
            @JsonInclude(JsonInclude.Include.NON_NULL)
            @JsonDeserialize(using = DateOnlyDeserializer.class)
            @JsonSerialize(using = DateOnlySerializer.class)
            public Date untilDay;
        }
    }

    @JsonIgnore
    public MealItem.MealType getMealType()
    {
        // Matches mealSlot against the enum values ignoring case, so "Dinner" gives DINNER. An
        // unknown or null slot gives null.
        return MealItem.MealType.getEnum(mealSlot);
    }

    public static class MealItem
    {
        public String recipeBoxId;
        public String text;

        public enum MealType
        {
            BREAKFAST("breakfast", new Time(8, 0, 0), new Time(10, 0, 0)),
            LUNCH("lunch", new Time(12, 0, 0), new Time(14, 0, 0)),
            DINNER("dinner", new Time(18, 0, 0), new Time(20, 0, 0)),
            SNACK("snack", new Time(21, 0, 0), new Time(23, 0, 0));

            private final String mValue;
            private final Time mStartTime;
            private final Time mEndTime;

            MealType(String value, Time startTime, Time endTime)
            {
                mValue = value;
                mStartTime = startTime;
                mEndTime = endTime;
            }

            public String getValue()
            {
                return mValue;
            }

            public String getDisplayString()
            {
                // Upper-cases only the first letter, e.g. "breakfast" becomes "Breakfast".
                return mValue.substring(0, 1).toUpperCase() + mValue.substring(1);
            }

            public Time getStartTime()
            {
                return mStartTime.getCopy();
            }

            public Time getEndTime()
            {
                return mEndTime.getCopy();
            }

            public static MealType getEnum(String value)
            {
                MealType retEnum = null;
                MealType[] allMealTypes = getAllMealTypes();

                for (MealType mealType : allMealTypes)
                {
                    if (mealType.getValue().equalsIgnoreCase(value))
                    {
                        retEnum = mealType;
                        break;
                    }
                }

                return retEnum;
            }

            public static MealType[] getAllMealTypes()
            {
                MealType[] mealTypes = MealType.values();

                return mealTypes;
            }
        }
    }

    public static class ToDoListParent
    {
        public String id;

        public String title;
    }


    /**
     * Creates only what is missing, a recurrence and then a rule at index 0, so callers can edit
     * recurrence.getRule(0) afterwards. Repeated calls leave an existing rule untouched.
     */
    public void checkCreateFirstRecurrenceRule()
    {
        if (recurrence == null)
        {
            recurrence = new Recurrence();
        }

        if (recurrence.getRule(0) == null)
        {
            RecurrenceRule rule = new RecurrenceRule();
            recurrence.setRule(rule, 0);
        }
    }

    // When set, this overrides the year of the parent's start day.
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public int getBirthYear()
    {
        return _birthYear;
    }

    /**
     * Builds a date with DateUtils.getDate from _birthYear and the Calendar month and day-of-month
     * fields, then writes it back with setStartDay(day, true). With a start day in 2024 and birth
     * year 1985, the years differ and a 1985 date is built. Nothing changes when no birth year is
     * set or the years already match. Fields are read in the default time zone.
     */
    protected void updateParentDay()
    {
        Date existing = mParent.getStartDay();
        Calendar cal = Calendar.getInstance();

        cal.setTime(existing);

        if (_birthYear > 0)
        {
            int calYear = cal.get(Calendar.YEAR);
            if (calYear != _birthYear)
            {
                Date day = DateUtils.getDate(_birthYear, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                mParent.setStartDay(day, true);
            }
        }
    }

    public void setBirthYear(int birthYear)
    {
        // Years from 1 to 1899 are raised to 1900, so 1850 is stored as 1900 while 1985 is kept as
        // given.
        if ((birthYear > 0) && (birthYear < 1900))
        {
            birthYear = 1900;
        }

        // Zero or negative input clears the birth year and leaves the parent's start day as it is.
        if (birthYear > 0)
        {
            _birthYear = birthYear;

            // We may have this set before the parent is available.
            if (mParent != null)
            {
                updateParentDay();
            }
        }
        else
        {
            // Reset _birthYear back to the unset sentinel
            _birthYear = -1;
        }
    }
}
