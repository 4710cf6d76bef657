package com.cyrazo.androidfree.newmodel;

import android.content.res.Resources;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Class for birthdays. Every birthday is a recurring appointment.
 */
public class BirthdayDetails extends AppointmentDetails
{

    /**
     * Wraps the details of a birthday calendar item and keeps the parent's day in step with it on
     * construction.
     */
    public BirthdayDetails(CalendarItem parent, 
            CalendarItemDetails details) {
        super(parent, details);
        details.updateParentDay();
    }   

    @Override
    public boolean isRecurring() {
        return true;
    }
    
    @Override
    protected boolean isNonRoutine() {
        return true;
    }
    
    @Override
    public String getRecurrenceText(Resources resources) {
        return resources.getString(R.string.label_every_year);
    }
    
    /**
     * Get the age of the person in question on the occurrence date. May 
     * be -1 if the user hasn't set a birth year.
     */
    public int getBirthdayAge() {
        int myBirthYear = mDetails.getBirthYear();
        return (myBirthYear != -1) ? (DateUtils.getYear(mDetails.getParent().getOccurrenceStartDay())
                - mDetails.getBirthYear()) : -1;  
    }
    
    /**
     * Birthday month, day and time from the item's start day, moved into the current year; used to
     * tell whether this year's birthday is still ahead.
     */
    private Calendar getThisYearsBirthday() {
        Calendar retVal = Calendar.getInstance();
        retVal.setTime(mDetails.getParent().getStartDay());  // Get month-date-time
        retVal.set(Calendar.YEAR, DateUtils.getThisYear());  // Set year = this year
        return retVal;
    }
    
    /**
     * Get the age of the person in question right now (or -1 if we don't have the birth data).
     * This factors in the current time and adjusts age down if the birthday is still to come this year.
     */
    public int getCurrentAge() {
        int currentAge;
        int birthYear = mDetails.getBirthYear();
        if (birthYear == -1) {
            currentAge = -1;
        }
        else {
            currentAge = DateUtils.getThisYear() - mDetails.getBirthYear();   
            // Example: born 1990, birthday in December, asked in June: 2024 - 1990 = 34, then 33
            // because December is still to come.
            if (currentAge != -1 && 
                    getThisYearsBirthday().getTime().getTime() > System.currentTimeMillis())
                --currentAge; // Birthday hasn't happened yet this year; subtract one from age.
        }
        
        return currentAge;
    }    
    
    /**
     * Set the current age of the person in question by deriving the birth year from it.
     */
    public void setCurrentAge(int newCurrentAge) {
        // Inverse of getCurrentAge: age 33 in June with a December birthday gives 2024 - 33 =
        // 1991, then 1990.
        int newBirthYear = DateUtils.getThisYear() - newCurrentAge;
        if (getThisYearsBirthday().getTime().getTime() > System.currentTimeMillis())
            --newBirthYear;  // Our birthday hasn't hit yet this year, so subtract 1 from birth year
        mDetails.setBirthYear(newBirthYear);
    }
    
    /**
     * Called when an age is entered by the user into the age field. May be "" to indicate the
     * user deleted the age, which clears the birth year.
     */
    public void setCurrentAge(String newCurrentAge) {
        // Text that is not a whole number leaves the birth year unchanged, because the parse error
        // is swallowed.
        if (newCurrentAge.equals("")) {
            mDetails.setBirthYear(-1);
        }
        else {
            try {
                setCurrentAge(Integer.parseInt(newCurrentAge));
            }
            catch (Exception e) { 
                // Ignore.
            }
        }
    }
    
    /**
     * Empty when there is no birth year; a negative current age shows the unborn label instead of
     * a number.
     */
    public String getDisplayAge(Resources resources) {
        String retVal = "";
        if (mDetails.getBirthYear() != -1) {
            int age = getCurrentAge();
            if (age < 0) {
                retVal = resources.getString(R.string.birthday_unborn); 
            }
            else {
                retVal = String.valueOf(age);
            }
        }
        return retVal;
    }
    
    /**
     * An unknown birth year is shown as "????" after the month and day.
     */
    public String getDisplayDate() {
        String retVal = DateFormats.monthDayOnlyOutputFormatToString(mDetails.getParent().getStartDay());
        int myBirthYear = mDetails.getBirthYear();
        if (myBirthYear == -1)
            retVal += ", ????";
        else
            retVal += ", " + String.valueOf(myBirthYear);
        return retVal;
    }
    
    /**
     * Get the birthday turn string to show for this birthday. May be null if there is no
     * string to show.
     */
    public String getTurnString(Resources resources, boolean birthdaysView, 
            boolean showCoolDateDiffs) {
        int myBirthYear = mDetails.getBirthYear();
        int myBirthdayAge = getBirthdayAge();    // Age on occurrence date 
        String retVal = null;
        
        if (!birthdaysView) {
            if (myBirthYear != -1) { // Without a birth year there is no age.
                if (myBirthdayAge == 0) 
                    retVal = resources.getString(R.string.birthday_born);
                else if (myBirthdayAge > 0) { // A negative age means not born yet, so no age
                    // If the birthday occurs before now, show "turned", otherwise "turns".    
                    if (mDetails.getParent().getOccurrenceStartDay().getTime() < System.currentTimeMillis())
                        retVal = resources.getString(R.string.birthday_turned);
                    else
                        retVal = resources.getString(R.string.birthday_turns);
                    retVal += " " + String.valueOf((myBirthdayAge));
                }
            }
        }
        else {
            // In the birthday view, pick the occurrence nearest to today: a birthday up to 30 days
            // ago is shown as past, otherwise the next upcoming one is used. The age is adjusted
            // to match the chosen year.
            boolean unknownBirthDate = (myBirthdayAge == -1);
            int thisYear = DateUtils.getThisYear();
            
            // Shift the age from the occurrence year to this year, then compare this year's
            // birthday (and last or next year's) with today.
            int birthdayViewYearsInFuture = DateUtils.getYear(mDetails.getParent().getOccurrenceStartDay())
                - thisYear;
            // Example: occurrence in 2026 with age 36 while this year is 2024 gives 34, the age at
            // this year's birthday.
            myBirthdayAge -= birthdayViewYearsInFuture;
            Date birthdayThisYear = DateUtils.setYear(mDetails.getParent().getStartDateTime(), thisYear);   
            Date today = new Date();
            int daysDiffThisYear = DateUtils.subtractDays(birthdayThisYear, today);
            int yearToUse = thisYear;
            int daysDiffToUse;
            // The 30-day window means at most one of last year, this year or next year is chosen,
            // and the age moves with it by one.
            if (daysDiffThisYear < -30) {
                // More than 30 days past this year, consider the next year.
                Date birthdayDateNextYear = DateUtils.setYear(birthdayThisYear, thisYear + 1);   
                daysDiffToUse = DateUtils.subtractDays(birthdayDateNextYear, today);
                yearToUse = thisYear + 1;
                ++myBirthdayAge;
            }
            else {
                // Let's consider the last year ... if it was in the last 30 days, let's use it.
                Date birthdayDateLastYear = DateUtils.setYear(birthdayThisYear, thisYear - 1);   
                int daysDiffLastYear = DateUtils.subtractDays(birthdayDateLastYear, today);
                // Covers a birthday late in the year seen early the next year, such as Dec 20
                // viewed on Jan 5.
                if (daysDiffLastYear >= -30) {
                    daysDiffToUse = daysDiffLastYear;
                    yearToUse = thisYear - 1;
                    --myBirthdayAge;
                }
                else 
                    daysDiffToUse = daysDiffThisYear;
            }
            
            if (!unknownBirthDate) {
                if (myBirthdayAge == 0) 
                    retVal = resources.getString(R.string.birthday_born);
                else if (myBirthdayAge > 0) { // A negative age means not born yet, so no age
                    // If the birthday occurs before today, show "turned", otherwise "turns".
                    if (daysDiffToUse < 0)
                        retVal = resources.getString(R.string.birthday_turned);
                    else
                        retVal = resources.getString(R.string.birthday_turns);
                    retVal += " " + String.valueOf(myBirthdayAge);
                }
            }
                    
            // With no turn text, the "in <year>" suffix is skipped, and the result stays null.
            if (!showCoolDateDiffs) {
                // Add "in " + year.
                if (retVal != null) {
                    retVal += (" " + resources.getString(R.string.label_in) + " " + String.valueOf(yearToUse));
                }
            }
            else {
                // Add a relative distance in days, weeks or months.
                if (retVal == null)
                    retVal = "";
                else
                    retVal += " ";
                // Past dates read as days ago; the dash separates them only from a turn text that
                // comes before.
                if (daysDiffToUse < 0) { 
                    if (retVal.length() > 0)
                        retVal += resources.getString(R.string.m_dash_spaced);
                    retVal += (String.valueOf(-daysDiffToUse) + " " + resources.getString(R.string.birthday_days_ago));
                }
                else {
                    retVal += (resources.getString(R.string.label_in) + " ");
                    if (daysDiffToUse <= 12)
                        retVal += (String.valueOf(daysDiffToUse) + " " + resources.getString(R.string.birthday_days));
                    else if (daysDiffToUse <= 50) {
                        // Example: 20 days rounds to 3 weeks and 45 days to 6 weeks; after 50
                        // days, 75 days gives 3 months (75 / 30 = 2.5, rounded up).
                        int weeksDiff = Math.round(daysDiffToUse / 7.0f);
                        retVal += (String.valueOf(weeksDiff) + " " + resources.getString(R.string.birthday_weeks));
                    }
                    else {
                        int monthsDiff = Math.round(daysDiffToUse / 30.0f);
                        retVal += (String.valueOf(monthsDiff) + " " + resources.getString(R.string.birthday_months));
                    }
                }
            }
        }
        
        return retVal;
    }
    
    /**
     * Set the name of a birthday.
     */
    private void setBirthdayNameAndDesc(String newBirthdayName, String birthdayPossessive) {
        mDetails.name = newBirthdayName; 
        // The parent's description is the name followed by the possessive suffix, so both are
        // always written together.
        mDetails.getParent().description = newBirthdayName + birthdayPossessive;
    }
    
    /**
     * Set the name of a birthday. This is a "manual" entry and isn't tied to a household member ID.
     */
    public void setBirthdayName(String newBirthdayName, String birthdayPossessive) {
        // Clearing the household member marks the birthday as a manual entry.
        mDetails.householdMember = null; 
        setBirthdayNameAndDesc(newBirthdayName, birthdayPossessive);
    }
    
    /**
     * Set the name of a birthday and the associated household member ID.
     */
    public void setBirthdayHouseholdMemberID(String newBirthdayHouseholdMemberID, 
            String newBirthdayName, String birthdayPossessive) {
        mDetails.householdMember = newBirthdayHouseholdMemberID;
        setBirthdayNameAndDesc(newBirthdayName, birthdayPossessive);
    }
}
