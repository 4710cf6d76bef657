/*
 * Extends appointment details with birthday behaviour, where a stored birth year (-1 meaning
 * unknown) drives age calculations, age input and display strings. Ages come from comparing the
 * birth year with either a given date's year or the current year. The current-year age is lowered
 * by one while this year's birthday, built from the parent item's start day, is still ahead.
 * getTurnString combines these into a tense word plus age, optionally followed by the year or a
 * distance in days, weeks or months. Name setters write both the details name and the parent
 * item's description.
 */
package com.cyrazo.android.data.newmodel;

import android.content.res.Resources;

import com.cyrazo.android.R;
import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class BirthdayDetails extends AppointmentDetails
{
    public BirthdayDetails(CalendarItem parent, CalendarItemDetails itemDetail)
    {
        super(parent, itemDetail);

        //  Update the parent day.
        itemDetail.updateParentDay();
    }

    @Override
    public String getRecurrenceText( Resources res)
    {
        // Birthdays are labelled as repeating every year, matching isRecurring returning true.
        return res.getString(R.string.label_every_year);
    }

    /**
     * Returns the age reached in the year of day, which is simply that year minus the birth year
     * with no month or day check, so a date before the birthday in that year still gives the new
     * age; an unknown birth year gives -1.
     */
    public int getBirthdayAge(Date day)
    {
        int age = -1;
        int birthYear = mDetails.getBirthYear();
        if (birthYear != -1)
        {
            age = DateUtils.getYear(day) - birthYear;
        }

        return age;
    }

    public int getBirthdayAge()
    {
        // This is the age reached at the occurrence being shown, not today's age.
        return getBirthdayAge(mDetails.getParent().getOccurrenceStartDay());
    }

    /* the birthday moved into the current year */
    private Calendar getThisYearsBirthday()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mDetails.getParent().getStartDay());
        // Only the year is replaced, so month, day and any time fields come from the parent's
        // start day.
        cal.set(Calendar.YEAR, DateUtils.getThisYear());
        return cal;
    }

    public int getCurrentAge()
    {
        int age = -1;

        if (mDetails.getBirthYear() != -1)
        {
            // Example: a birth year 30 years before the current year gives 30, then 29 if this
            // year's birthday is still later than now.
            age = DateUtils.getThisYear() - mDetails.getBirthYear();
            if (age != -1)
            {
                // If this year's birthday has not occurred yet for this person, we must subtract one from their age. Check....
                // Calculate this year's birthday.
                Calendar birthdayCalendar = getThisYearsBirthday();
                if (birthdayCalendar.getTime().getTime() > System.currentTimeMillis())
                {
                    // Subtract 1 from the age, so they'll be prior to the new age
                    --age;
                }
            }
        }

        return age;
    }

    public void setCurrentAge(int age)
    {
        // based on this age, we determine the birth year assuming we know this is their current age.
        int birthYear = DateUtils.getThisYear() - age;

        // Now calculate this year's birthday.
        Calendar birthdayCalendar = getThisYearsBirthday();
        if (birthdayCalendar.getTime().getTime() > System.currentTimeMillis())
        {
            // If the birthday this year has not yet occurred, subract 1 year from the birth year
            --birthYear;
        }

        mDetails.setBirthYear(birthYear);
    }

    public void setCurrentAge(String ages)
    {
        // An empty string clears the age by marking the birth year unknown.
        if (ages.equals(""))
        {
            mDetails.setBirthYear(-1);
        }
        else
        {
            try
            {
                //  Is this a valid integer?
                int age = Integer.parseInt(ages);
                // A string that does not parse as an integer reaches the empty catch and leaves
                // the birth year unchanged.
                setCurrentAge(age);
            }
            catch (Exception e)
            {
            }                        
        }
    }

    public String getDisplayAge(Resources r)
    {
        String s = "";

        if (mDetails.getBirthYear() != -1)
        {
            int age = getCurrentAge();
            // A negative age, such as a birth year in the current year with the birthday still
            // ahead, gets the unborn label; an unknown birth year leaves the result empty.
            if (age < 0)
            {
                s = r.getString(R.string.birthday_unborn);
            }
            else
            {
                s = String.valueOf(age);
            }
        }
        
        return s;
    }

    public String getDisplayDate()
    {
        String datePart = DateFormats.monthDayOnlyOutputFormatToString(mDetails.getParent().getStartDay());

        int birthYear = mDetails.getBirthYear();
        if (birthYear == -1)
        {
            // An unknown birth year is shown as question marks after the month and day.
            return datePart + ", " + "????";
        }

        return datePart + ", " + birthYear;
    }


    /** turn by date*/
    public String getTurnString(Resources res, Date checkDate, boolean showInRelativeToToday, boolean showDaysUntil)
    {
        // A null date falls back to the occurrence being shown.
        if (checkDate == null)
        {
            checkDate = mDetails.getParent().getOccurrenceStartDay();
        }

        String turnText = null;

        int birthYear = mDetails.getBirthYear();
        int age = getBirthdayAge(checkDate);

        // In absolute mode the age at checkDate is used, with turned or turns chosen by whether
        // checkDate is before now; an unknown year or a negative age produces null.
        if (!showInRelativeToToday)
        {
            if (birthYear != -1)
            {
                if (age == 0)
                {
                    turnText = res.getString(R.string.birthday_born);
                }
                else if (age > 0)
                {
                    String tenseFormat = (checkDate.getTime() < System.currentTimeMillis())?res.getString(R.string.birthday_turned):res.getString(R.string.birthday_turns);
                    turnText = tenseFormat + " " + age;
                }
            }
        }
        else
        {
            boolean ageUnknown = (age == -1);
            
            int thisYear = DateUtils.getThisYear();
            // This shifts the age at checkDate back to the age reached in the current year; with
            // checkDate one year after the current year, an age of 36 becomes 35.
            int currentAge = age - (DateUtils.getYear(checkDate) - thisYear);
                int currentYear = thisYear;

                // Starts from this year's occurrence of the start date; negative day differences
                // are treated as past below.
                Date startingDate = DateUtils.setYear(mDetails.getParent().getStartDateTime(), thisYear);
                Date today = new Date();
                int daysDiff = DateUtils.subtractDays(startingDate, today);

                // Picks the occurrence nearest today within a window reaching 30 days back.
                // Example: a birthday 35 days ago moves to next year's, about 330 days ahead, and
                // the age goes up by one.
                if (daysDiff < -30)
                {
                    // this year's birthday is more than 30 days past, use next year's
                    startingDate = DateUtils.setYear(startingDate, ++currentYear);
                    daysDiff = DateUtils.subtractDays(startingDate, today);
                    ++currentAge;
                }
                else
                {
                    // use last year's birthday when it is at most 30 days past
                    int lastYearDaysDiff = DateUtils.subtractDays(DateUtils.setYear(startingDate, currentYear - 1), today);
                    // Example: for a birthday late in the year, seen 10 days into the next year,
                    // this year's is 355 days ahead but last year's is 10 days past, so last
                    // year's is used and the age drops by one.
                    if (lastYearDaysDiff >= -30)
                    {
                        --currentYear;
                        --currentAge;
                        daysDiff = lastYearDaysDiff;
                    }
                }
                
                int daysFromNow = daysDiff;


                if (!ageUnknown)
                {
                    if (currentAge == 0)
                    {
                        turnText = res.getString(R.string.birthday_born);
                    }
                    else if (currentAge > 0)
                    {
                        // A birthday already past within the window reads as turned; otherwise it
                        // reads as turns, including today, when daysFromNow is 0.
                        String tenseFormat = (daysFromNow<0)?res.getString(R.string.birthday_turned):res.getString(R.string.birthday_turns);

                        turnText = tenseFormat + " " + currentAge;
                    }
                }
                
                // Without a distance, the chosen year is appended, and only when there is an age
                // phrase.
                if (!showDaysUntil)
                {
                    if (turnText != null)
                    {
                        turnText = turnText + " " + res.getString(R.string.label_in) + " " + currentYear;
                    }
                }
                else
                {
                    // With a distance, an empty age phrase still gets the distance text, so this
                    // branch never returns null.
                    if (turnText == null)
                    {
                        turnText = "";
                    }
                    else
                    {
                        turnText = turnText + " ";
                    }
                    
                    if (daysFromNow < 0)
                    {
                        // The dash separates the age phrase from the past distance only when an
                        // age phrase exists; the space added above stays before it.
                        if (turnText.length() > 0)
                        {
                            turnText = turnText + res.getString(R.string.m_dash_spaced);
                        }
                        turnText = turnText + (-daysFromNow) + " " + res.getString(R.string.birthday_days_ago);
                    }
                    else
                    {
                        String fmtString = res.getString(R.string.label_in);
                            
                        turnText = turnText + fmtString + " " ;
                        // Up to 12 days is given in days, 13 to 50 days in rounded weeks (20 days
                        // gives 3), and anything longer in rounded 30-day months (90 days gives
                        // 3).
                        if (daysFromNow <= 12)
                        {
                            turnText = turnText + (daysFromNow + " " + res.getString(R.string.birthday_days));
                        }
                        else if (daysFromNow <= 50)
                        {
                            float weeks = ((float)daysFromNow)/7.0f;
                            turnText = turnText + ((int)Math.round(weeks) + " " + res.getString(R.string.birthday_weeks));
                        }
                        else
                        {
                            float months = ((float)daysFromNow)/30.0f;
                            turnText = turnText + ((int)Math.round(months) + " " + res.getString(R.string.birthday_months));
                        }
                    }
                }
        }
        return turnText;
    }

    /**
     * Set the name and build the parent's description from both name parts
     */
    private void setBirthdayNameAndDesc(String firstName, String lastName)
    {
        // The details name holds only the first name, while the parent description gets both parts
        // joined with no separator.
        mDetails.name = firstName;
        final String fullBirthdayName = firstName + lastName;
        mDetails.getParent().description = fullBirthdayName;
    }

    public void setBirthdayName(String firstName, String lastName)
    {
        // Clears any household member link before storing the name.
        mDetails.householdMember = null;
        setBirthdayNameAndDesc(firstName, lastName);
    }

    public void setBirthdayHouseholdMemberID(String householdMemberId, String firstName, String lastName)
    {
        mDetails.householdMember = householdMemberId;
        setBirthdayNameAndDesc(firstName, lastName);
    }

    @Override
    protected boolean isNonRoutine()
    {
        // Birthdays are treated as non-routine, and the next override marks them recurring.
        return true;
    }

    @Override
    public boolean isRecurring() { return true; }
}
