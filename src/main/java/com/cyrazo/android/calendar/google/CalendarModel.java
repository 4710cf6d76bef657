package com.cyrazo.android.calendar.google;

import com.google.api.services.calendar.model.CalendarListEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thread-safe map of calendar ID to CalendarInfo; every access locks the map itself, so callers
 * may use it from background threads.
 */
public class CalendarModel 
{
	  /** Map which will contain a list of CalendarInfo associated with calendar ID. */
	  private final Map<String, CalendarInfo> mCalendars =  new HashMap<String, CalendarInfo>();

	  /**
	   * Returns the number of entries in the mapping.
	   *
	   * @return the number of entries in the mapping
	   */
	  int size() 
	  {
	    synchronized (mCalendars) 
	    {
	      return mCalendars.size();
	    }
	  }



	  /**
	   * Removes entry for given calendar ID if it exists.
	   */
	  void remove(String id) 
	  {
	    synchronized (mCalendars) 
	    {
	      mCalendars.remove(id);
	    }
	  }

	  /** Returns the entry for the given calendar ID or else {@code null} if none. */
	  CalendarInfo get(String id) 
	  {
	    synchronized (mCalendars) 
	    {
	      return mCalendars.get(id);
	    }
	  }

	  /** Adds an entry based on the given calendar entry.*/
	  private void add(CalendarListEntry calendar)
	  {
	    synchronized (mCalendars) 
	    {
	      // Calls get while already holding the lock; the lock is reentrant, so this does not
	      // deadlock.
	      CalendarInfo calendarInfo = get(calendar.getId());
	      // An entry that appears twice in one list updates the existing CalendarInfo rather than
	      // adding a second one.
	      if (calendarInfo == null) 
	      {
	        mCalendars.put(calendar.getId(), new CalendarInfo(calendar));
	      } 
	      else 
	      {
	        calendarInfo.update(calendar);
	      }
	    }
	  }

	  /** Resets the mapping of calendar IDs to calendar entries. */
	  void reset(List<CalendarListEntry> calendars)
	  {
	    synchronized (mCalendars) 
	    {
	      // The clear and the refill happen under one lock, so no reader sees a half-rebuilt map.
	      mCalendars.clear();
	      for (CalendarListEntry calendar : calendars) 
	      {
	        add(calendar);
	      }
	    }
	  }

	  /**
	   * Returns the sorted list of calendars.
	   *
	   * Also note that this clones all the entries in case an individual entry gets
	   * updated in another thread while we are trying to sort it.
	   */
	  public CalendarInfo[] toSortedArray() 
	  {
	    synchronized (mCalendars) 
	    {
	      List<CalendarInfo> calendars = new ArrayList<CalendarInfo>();
	      for (CalendarInfo calendar : mCalendars.values()) 
	      {
	        // Sorting uses CalendarInfo's natural ordering, so CalendarInfo must stay Comparable;
	        // an empty map yields an empty array.
	        calendars.add(calendar.clone());
	      }
	      Collections.sort(calendars);
	      return calendars.toArray(new CalendarInfo[0]);
	    }
	  }
	}
