package com.cyrazo.data.model;

import com.cyrazo.android.util.ArrayUtils;
import com.cyrazo.data.util.DateUtils;
import com.cyrazo.data.util.RecurrenceUtilsKt;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.Time;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Fields left at their Java default values (false, 0, null) are left out of the JSON, so
 * readOnly=false, interval=0 and completed=false are never written.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class CalendarItemDetails extends Model {
    private CalendarItem mParent;

    private String _id = null;
    public boolean readOnly = false;
    public String name;
    @JsonDeserialize(using = DateOnlyDeserializer.class)
    @JsonSerialize(using = DateOnlySerializer.class)
    public Date recurrenceStartDay;
    public Recurrence recurrence;
    public String notes;
    public String notesPlain;

    public String location;
    /**
     * Kept at -1 or at a year of 1900 or later; setBirthYear never stores zero, a negative value
     * or a year before 1900.
     */
    private int _birthYear = -1; // -1 when no birth year is set
    public String mealSlot;
    public List<ToDoListParent> parents = new LinkedList<>();
    public List<MealItem> mealItems = new LinkedList<>();


    public String householdMember;
    public boolean completed;


    @JsonIgnore
    public MealItem.MealType getMealType() {
        // Matches mealSlot without regard to case; null when mealSlot is null or matches no meal
        // type.
        return MealItem.MealType.getEnum(mealSlot);
    }

    /**
     * Makes sure recurrence and its rule at index 0 both exist, so callers can edit the first rule
     * without null checks; an existing rule is left as it is.
     */
    public void checkCreateFirstRecurrenceRule() {
        if (recurrence == null) {
            recurrence = new Recurrence();
        }
        if (recurrence.getRule(0) == null) {
            recurrence.setRule(new RecurrenceRule(), 0);
        }
    }

    public int getBirthYear() {
        return _birthYear;
    }

    /**
     * Moves the parent's start day into the birth year, keeping its month and day, for example
     * 2024-03-05 with birth year 1990 becomes 1990-03-05. Nothing changes when no birth year is
     * set or the year already matches. mParent must not be null.
     */
    protected void updateParentDay() {
        Date startDay = mParent.getStartDay();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDay);
        if (0 < _birthYear && calendar.get(Calendar.YEAR) != _birthYear) {
            Date newStartDate = DateUtils.getDate(_birthYear,
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            mParent.setStartDay(newStartDate, true);
        }
    }

    /**
     * Any value of zero or below clears the birth year to -1 and leaves the parent day as it is. A
     * positive year is stored and, when a parent is attached, the parent's start day is moved into
     * that year.
     */
    public void setBirthYear(int birthYear) {
        // a positive birth year below 1900 is raised to 1900
        if (birthYear > 0 && birthYear < 1900) {
            birthYear = 1900;
        }

        if (birthYear <= 0) {
            _birthYear = -1;
        } else {
            _birthYear = birthYear;

            if (mParent != null) {
                updateParentDay();
            }
        }
    }

    @JsonIgnore
    public void setParent(CalendarItem parent) {
        mParent = parent;
    }

    @JsonIgnore
    public CalendarItem getParent() {
        return mParent;
    }

    @Override
    @JsonIgnore(false)
    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public static class RecurrenceRule {
        public String frequency;
        public int interval = 0;
        /**
         * _byUsDay and _byLocalizedDay hold the same days in the same order. Only the setters keep
         * them in step, so assign them through setByDay or setLocalizedByDay.
         */
        private String[] _byUsDay; // The english, non-localized days
        private String[] _byLocalizedDay; // The same days in the default locale
        private int[] _byMonth;
        private int[] _byMonthDay;

        public EndRecurrence end;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class EndRecurrence {
            @JsonDeserialize(using = DateOnlyDeserializer.class)
            @JsonSerialize(using = DateOnlySerializer.class)
            public Date untilDay;
        }

        public RecurrenceRule() {
        }

        public void setEndRecurrenceUntilDay(Date untilDay) {
            if (end == null) {
                end = new EndRecurrence();
            }
            end.untilDay = untilDay;
        }

        @JsonIgnore
        public Date getEndRecurrenceUntilDay() {
            if (end == null) {
                return null;
            }

            return end.untilDay;
        }

        public String[] getByDay() {
            return _byUsDay;
        }

        @JsonIgnore
        public String[] getLocalizedByDay() {
            return _byLocalizedDay;
        }

        /**
         * Stores a copy of the localized days and then fills _byUsDay with their US form. A null
         * input clears both arrays.
         */
        @JsonIgnore
        public void setLocalizedByDay(String[] byLocalizedDay) {
            if (byLocalizedDay == null) {
                _byLocalizedDay = null;
            } else {
                _byLocalizedDay = ArrayUtils.copyOf(byLocalizedDay, byLocalizedDay.length);
            }

            // This call rewrites the caller's array in place, which is why the copy above has to
            // be taken first.
            copyIntoUsDayArray(byLocalizedDay, false);
        }

        public int[] getByMonth() {
            return _byMonth;
        }

        public int[] getByMonthDay() {
            return _byMonthDay;
        }

        /**
         * The conversion rewrites byUsDay in place, so after this call the caller's array holds
         * the localized days, not the US ones.
         */
        public void setByDay(String[] byUsDay) {
            copyIntoUsDayArray(byUsDay, true);
        }

        /*
         * Converts day abbreviations between the US and the default locale, rewriting the input in place.
         *
         * @param update the day abbreviations, optionally with a one-character prefix
         * @param isUs if true the input holds US days: it is stored in _byUsDay and its localized
         *             form in _byLocalizedDay; if false the input holds localized days and its US form
         *             is stored in _byUsDay.
         */

        @JsonIgnore
        private void copyIntoUsDayArray(String[] update, boolean isUs) {

            // A null input clears only _byUsDay. When isUs is true, _byLocalizedDay keeps its old
            // value.
            if (update == null) {
                _byUsDay = null;
                return;
            }

            List<String> usDayWeekOptions = RecurrenceUtilsKt.getRecurrenceDayWeekOptions(Locale.US);
            List<String> otherDayWeekOptions = RecurrenceUtilsKt.getRecurrenceDayWeekOptions(Locale.getDefault());

            if (isUs) {
                // The US copy is taken before the loop, because the loop overwrites update with
                // the localized days.
                _byUsDay = ArrayUtils.copyOf(update, update.length);

                for (int x = 0; x < update.length; x++) {
                    int index;

                    String updateValue = hasPrefix(update[x])? update[x].substring(1) : update[x];

                    index = RecurrenceUtilsKt.indexOfAbbreviation(usDayWeekOptions, updateValue);
                    //only convert when the index is found and within the bounds of the target options,
                    //keeping the prefix if one exists
                    if (index >= 0 && index < otherDayWeekOptions.size()){
                        // A converted day is the first two letters of the target option,
                        // upper-cased in Locale.US, with any prefix put back in front, for example
                        // "2FR" becomes "2" plus the two-letter form of Friday. A day with no
                        // match is left as it is.
                        update[x] = getPrefixIfAvailable(update[x]) + otherDayWeekOptions.get(index)
                                .substring(0, 2)
                                .toUpperCase(Locale.US);
                    }
                }

                _byLocalizedDay = ArrayUtils.copyOf(update, update.length);
            } else {
                for (int x = 0; x < update.length; x++) {
                    int index;

                    String updateValue = hasPrefix(update[x])? update[x].substring(1) : update[x];

                    index = RecurrenceUtilsKt.indexOfAbbreviation(otherDayWeekOptions, updateValue);
                    //only convert when the index is found and within the bounds of the target options,
                    //keeping the prefix if one exists
                    if (index >= 0 && index < usDayWeekOptions.size()){
                        update[x] = getPrefixIfAvailable(update[x]) + usDayWeekOptions.get(index).substring(0, 2)
                                .toUpperCase(Locale.US);
                    }
                }

                _byUsDay = ArrayUtils.copyOf(update, update.length);
            }
        }

        /*
         * Finds the prefix of a day, for example the "2" of "2FR"
         * @param input day to check if it has the prefix
         * @return the first character if there is a prefix, otherwise an empty string ""
         */
        @JsonIgnore
        private String getPrefixIfAvailable(final String input){
            if(hasPrefix(input)){
                return ""+input.charAt(0); //Get first character
            }

            return "";
        }

        /*
         * Checks to see if a day has a prefix, for example: "2FR" has the prefix 2
         * @param input day to check if it has the prefix
         * @return boolean if it has the prefix
         */
        @JsonIgnore
        private boolean hasPrefix(final String input){
            // Treats any value longer than two characters as prefixed, so a value like "-1FR" has
            // only "-" taken as its prefix. A null input throws NullPointerException.
            return input.length() > 2; // plain day abbreviations are 2 characters
        }

        /**
         * A null input clears the field; otherwise a copy is stored, so later changes to the
         * caller's array do not reach this rule.
         */
        public void setByMonth(int[] byMonth) {
            if (byMonth == null) {
                _byMonth = null;
            } else {
                _byMonth = ArrayUtils.copyOf(byMonth, byMonth.length);
            }
        }

        public void setByMonthDay(int[] byMonthDay) {
            if (byMonthDay == null) {
                _byMonthDay = null;
            } else {
                _byMonthDay = ArrayUtils.copyOf(byMonthDay, byMonthDay.length);
            }
        }
    }

    public static class ToDoListParent {
        public String id;
        public String title;
    }

    @JsonIgnore
    public String getNotesOrNotesPlain() {
        // Falls back to notesPlain when notes is null or empty; the result may still be null.
        return StringUtils.isNullOrEmpty(notes) ? notesPlain : notes;
    }

    public static class MealItem {
        public String text;
        public String recipeBoxId;

        public enum MealType {

            BREAKFAST("breakfast", new Time(8, 0, 0), new Time(10, 0, 0)),
            LUNCH("lunch", new Time(12, 0, 0), new Time(14, 0, 0)),
            DINNER("dinner", new Time(18, 0, 0), new Time(20, 0, 0)),
            SNACK("snack", new Time(21, 0, 0), new Time(23, 0, 0));

            private final String mValue;
            private final Time mStartTime;
            private final Time mEndTime;


            MealType(String value, Time startTime, Time endTime) {
                mValue = value;
                mStartTime = startTime;
                mEndTime = endTime;
            }

            public String getValue() {
                return mValue;
            }

            public String getDisplayString() {
                String displayString;
                // Upper-cases the first letter using the default locale, for example "breakfast"
                // becomes "Breakfast".
                displayString = mValue.substring(0, 1).toUpperCase() + mValue.substring(1);
                return displayString;
            }

            public Time getStartTime() {
                // Returns a copy so that callers cannot change the shared enum constant's times.
                return mStartTime.getCopy();
            }

            public Time getEndTime() {
                return mEndTime.getCopy();
            }

            public static MealType getEnum(String s) {
                for(MealType v : values()) {
                    if(v.getValue().equalsIgnoreCase(s)) {
                        return v;
                    }
                }
                return null;
            }

            public static MealType[] getAllMealTypes(){
                return values();
            }
        }
    }
}
