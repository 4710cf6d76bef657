package com.cyrazo.android.data.newmodel;

import android.content.res.Resources;

import com.cyrazo.android.data.newmodel.CalendarItemDetails.RecurrenceRule;
import com.cyrazo.android.util.StringUtils;

/**
 * Simple decorator for CalendarItem Details.
 * 
 * It surfaces computed values, such as a single notes field built from "notes" and "notesPlain".
 */
public class AppointmentDetails
{


          
    public CalendarItemDetails mDetails ;
    
    /**
     * Links the details back to their calendar item; getDefaultRecurrenceUntilDay depends on this
     * parent. details must not be null.
     */
    public AppointmentDetails(CalendarItem calendar, CalendarItemDetails details)
    {
        mDetails = details ;
        mDetails.setParent ( calendar );
    }
    
    // public accessors

    public String getNotesOrNotesPlain() 
    {
       // Prefers notes and falls back to notesPlain when notes is null or empty; it may still
       // return null.
       return StringUtils.isNullOrEmpty(mDetails.notes ) ? mDetails.notesPlain : mDetails.notes ; 
    }
    
    public boolean isRecurring()
    {
        return mDetails.recurrence != null ; 
    }
    
    public boolean isRoutine()
    {
        // A non-routine item keeps its recurrence data while editing, so isRecurring alone would
        // report it as routine.
        return isRecurring() && !isNonRoutine () ;
    }
    
    /** Used during editing - when the user says the item is "non routine", we switch into "no recurrence" mode, but the object will still have "recurrence" filled in. */
    protected boolean isNonRoutine()
    {
        // Assumes recurrence is not null; only call this after isRecurring() returns true.
        return mDetails.recurrence.nonRoutine ;
    }
    
    /**
     * resources is not used; the text comes straight from the recurrence.
     */
    public String getRecurrenceText ( Resources resources )
    {
        return mDetails.recurrence != null ? mDetails.recurrence.getJoinedText () : null ;   
    }
    
    /** Return the interval for the first rule, or -1. */
    public int getRecurrenceInterval()
    {
        // Only the first rule is read; for example, if no rule exists yet, this returns -1 rather
        // than 0.
        if ( mDetails.recurrence != null )
        {
            RecurrenceRule rule = mDetails.recurrence.getRule( 0 ) ;
            if ( rule != null )
            {
                return rule.interval ;
            }            
        }
        return -1;
    }
    
    /** Return the frequency for the first rule, or null. */
    public String getRecurrenceFrequency()
    {
        if ( mDetails.recurrence != null )
        {
            RecurrenceRule rule = mDetails.recurrence.getRule( 0 ) ;
            if ( rule != null )
            {
                return rule.frequency ;
            }            
        }
        return null;
    }
    
    /** Set recurrenceInterval on the first rule, creating it if necessary. */
    public void setRecurrenceInterval(int interval)
    {
        // Makes sure the recurrence and its first rule exist before writing, so a setter can turn
        // a one-time item into a recurring one.
        mDetails.checkCreateFirstRecurrenceRule();        
        mDetails.recurrence.getRule(0).interval = interval;
    }
    
    /** Set frequency on the first rule, creating it if necessary. */
    public void setRecurrenceFrequency(String frequency)
    {
        mDetails.checkCreateFirstRecurrenceRule();        
        mDetails.recurrence.getRule(0).frequency = frequency;
    }
    
    public void setRecurrenceUntilDay(java.util.Date day)
    {
        mDetails.checkCreateFirstRecurrenceRule();
        mDetails.recurrence.getRule(0).setEndRecurrenceUntilDay(day);
    }    
    
    public java.util.Date getRecurrenceUntilDay()
    {
        if ( mDetails.recurrence != null )
        {
            RecurrenceRule rule = mDetails.recurrence.getRule( 0 ) ;
            if ( rule != null )
            {
                return rule.getEndRecurrenceUntilDay();
            }
        }
        return null;
    }
    
    /**
     * Reads endDay from the recurrence itself, not from the first rule's until day.
     */
    public java.util.Date getRecurrenceEndDay()
    {
        if ( mDetails.recurrence != null )
        {
            return mDetails.recurrence.endDay ;
        }
        return null;
    }
    
    /** Get the list of recurrence byday's for the first rule, or null. */
    public String[] getRecurrenceByDay()
    {
        if ( mDetails.recurrence != null )
        {
            RecurrenceRule rule = mDetails.recurrence.getRule( 0 ) ;
            if ( rule != null )
            {
                return rule.getByDay();
            }
        }
        return null;
    }
    
    /**
     * Set the byDay for the first rule, creating it if necessary. See RecurrenceRule::getByDay for more information.
     * @param byDay new value
     */
    public void setRecurrenceByDay(String[] byDay)
    {
        mDetails.checkCreateFirstRecurrenceRule();        
        mDetails.recurrence.getRule(0).setByDay(byDay);
    }
    
    /**
     * Set ByMonthDay for the first rule, creating it if necessary. See RecurrenceRule::getByMonthDay for more information.
     * @param byMonthDay new value
     */
    public void setRecurrenceByMonthDay(int[] byMonthDay)
    {
        mDetails.checkCreateFirstRecurrenceRule();        
        mDetails.recurrence.getRule(0).setByMonthDay(byMonthDay);
    }
    
    /**
     * Set ByMonth for the first rule, creating it if necessary. See RecurrenceRule::getByMonth for more information.
     * @param byMonth new value
     */
    public void setRecurrenceByMonth(int[] byMonth)
    {
        mDetails.checkCreateFirstRecurrenceRule();        
        mDetails.recurrence.getRule(0).setByMonth(byMonth);
    }
    
    /**
     * Get ByMonthDay for the first rule. See RecurrenceRule::getByMonthDay for more information.
     */
    public int[] getRecurrenceByMonthDay()
    {
        if ( mDetails.recurrence != null )
        {
            RecurrenceRule rule = mDetails.recurrence.getRule( 0 ) ;
            if ( rule != null ) 
            {
                return rule.getByMonthDay();
            }
        }
        return null;
    }
    
    /**
     * Get ByMonth for the first rule. See RecurrenceRule::getByMonth for more information.
     */
    public int[] getRecurrenceByMonth()
    {
        if ( mDetails.recurrence != null )
        {
            RecurrenceRule rule = mDetails.recurrence.getRule( 0 ) ;
            if ( rule != null )
            {
                return rule.getByMonth();
            }
        }
        return null;
    }
    
    public void clearRecurrence()
    {
        // Drops the whole recurrence, including the nonRoutine flag and every rule.
        mDetails.recurrence = null;
    }
    
    /**
     * Get the "default" until day for this recurrence object.  If there already is one, return it, otherwise use the parent item's start day.
     * 
     * @return The currently defined until day, or the parent item's start day as a sensible default.
     */
    public java.util.Date getDefaultRecurrenceUntilDay()
    {
        // Get the current until day, if we have one...
        java.util.Date until = getRecurrenceUntilDay ( ) ;
        // Falls back to the parent's start day so an until-day picker never opens empty; this
        // needs the parent set in the constructor.
        if ( until != null )
        {
            return until;
        }
        else
        {        
            return mDetails.getParent ( ).getStartDay ( ) ;
        }
    }
}
