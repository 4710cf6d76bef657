package com.cyrazo.android.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import androidx.work.Data;

import com.cyrazo.data.model.UpdateError;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.ResourceState.ChangeType;
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType;
import com.cyrazo.data.repository.cache.ResourceState.ErrorStatus;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.android.data.rest.ResponseStatus;
import com.cyrazo.data.model.CalendarBatchUpdateDetails;
import com.cyrazo.data.model.CalendarBatchUpdateDetails.Extent;
import com.cyrazo.data.model.CalendarDay;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.CalendarItemDetails.MealItem;
import com.cyrazo.data.model.CalendarItemDetails.MealItem.MealType;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.PlannedMealDetails;
import com.cyrazo.data.model.Recipe;
import com.cyrazo.android.service.CoziRestService;
import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.DateUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.PreferencesUtils.CoziPreferenceFile;
import com.cyrazo.android.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarProvider
{
	public static enum SelectedCalendarAPI
	{
		ALL_ITEMS_API,
		BIRTHDAYS_API
	}
	
	private static CalendarProvider sInstance = null;
	private static final String LOG_TAG = "CalendarProvider";

	public static final String CALENDARITEM_ID = "id";

	private static final String NATURAL_PARSED_DATE = "ParsedDate";
	private static final String NATURAL_APPOINTMENT_CREATED = "AppointmentCreated";
	
	public static final String START_DAY = "startDay";
	public static final String MULTI_DAY = "multiday";

	private final Context mContext;
	
	public static CalendarProvider getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new CalendarProvider(context);
		}
		return sInstance;
	}
	
	private CalendarProvider(Context context)
	{
		// The application context is kept so the singleton does not hold on to an Activity that
		// passed itself in.
		mContext = context.getApplicationContext();
	}
	
	private List<CalendarItem> getMeals(Date day)
	{
		List<CalendarItem> mealItems = null;
		Day calDay = getDay(day, SelectedCalendarAPI.ALL_ITEMS_API, false);
		if (calDay.getCalendarItems() != null)
		{
			mealItems = new LinkedList<CalendarItem>();
			for (CalendarItem item : calDay.getCalendarItems())
			{
				if (item.isMeal())
				{
					mealItems.add(item);
				}
			}
		}
		return mealItems;
	}
	
	/**
	 * Gets the meal.
	 */
	public CalendarItem getMeal(Date day, MealType mealType)
	{
		List<CalendarItem> meals = getMeals(day);
		CalendarItem returnValue = null;
		if (meals != null && !meals.isEmpty())
		{
			for (CalendarItem item : meals)
			{
				if (mealType.getValue().equals(item.getPlannedMealItemDetails().mDetails.mealSlot))
				{
					returnValue = item;
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Adds the meal item.
	 * Creates the recipe if it's a copy
	 * @return true if a recipe was created
	 */
	public boolean AddMealItem(Date day, MealItem item, MealType mealType)
	{
		// A recipe that has no recipe box id is copied into the recipe box under a new UUID. The
		// meal item is then pointed at the copy.
		boolean createdRecipe = false;

		if (!StringUtils.isNullOrEmpty(item.recipeBoxId))
		{
			Recipe recipe = RecipeProvider.getInstance(mContext).getRecipeById(item.recipeBoxId);
			if (recipe != null)
			{
				if (StringUtils.isNullOrEmpty(recipe.getRecipeBoxId()))
				{
					Recipe newRecipe = recipe.copyMyself();
					newRecipe.setRecipeBoxId(Model.UUID_GENERATOR.getUUID().toString());
					newRecipe.setIsCurated(false);
					RecipeProvider.getInstance(mContext).createRecipe(newRecipe);

					item.recipeBoxId = newRecipe.getRecipeBoxId();
					// The recipeBoxId will be set before the first call to
					// syncronize the outgoing changes here
					createdRecipe = true;
				}
			}
		}
		// If the slot already holds a planned meal, the item is appended to it. Otherwise a new
		// planned-meal calendar item is created for that slot.
		CalendarItem calItem = getMeal(day, mealType);
		if (calItem != null)
		{
			calItem.getPlannedMealItemDetails().mDetails.mealItems.add(item);
			updateCalendarItem(calItem, day, Extent.DAY, SelectedCalendarAPI.ALL_ITEMS_API, null);
		}
		else
		{
			calItem = new CalendarItem(day, CalendarItem.CalendarItemType.CALENDAR_TYPE_PLANNED_MEAL);
			calItem.setStartTime(mealType.getStartTime());
			calItem.setEndTime(mealType.getEndTime());
			
			// Added the description to the calendar item
			calItem.description = item.text;
			PlannedMealDetails details = calItem.getPlannedMealItemDetails();
			details.mDetails.mealItems.add(item);
			details.mDetails.mealSlot = mealType.getValue();
			createCalendarItem(calItem, SelectedCalendarAPI.ALL_ITEMS_API, null);
		}
		return createdRecipe;
	}

	/**
	 * Gets all the calendar items for one Date
	 *
	 * @param dayDate
	 *            given Date
	 * @param checkUpdate
	 *            if true will refresh this day if it's out of date
	 * @return Day with items
	 */
	public Day getDay(Date dayDate, SelectedCalendarAPI calendarAPI, boolean checkUpdate)
	{
		return getDay(dayDate, null, calendarAPI, checkUpdate);
	}

	/**
	 * Gets all the calendar items for one Date and a specific HouseholdMember
	 *
	 * @param dayDate given Date
	 * @param person HouseholdMember, null for everyone
	 * @param checkUpdate if true will refresh this day if it's out of date
	 * @return Day with items
	 */
	public Day getDay(Date dayDate, HouseholdMember person, SelectedCalendarAPI calendarAPI, boolean checkUpdate)
	{
		// Birthdays are read for both APIs. For ALL_ITEMS_API the regular items are appended after
		// them.
		boolean isBirthdayAPI = SelectedCalendarAPI.BIRTHDAYS_API.equals(calendarAPI);
		List<CalendarItem> items =
			getCalendarItems(dayDate, person, CoziDataType.BIRTHDAYS_DAY);
		if (!isBirthdayAPI)
		{
			List<CalendarItem> calendarItems = getCalendarItems(dayDate, person, CoziDataType.CALENDAR_DAY);

			if (calendarItems != null)
			{
				if (items == null)
				{
					items = new LinkedList<CalendarItem>();
				}
				items.addAll(calendarItems);
			}
			else
			{
				// If the month has no cached calendar resource, any birthdays found are dropped
				// too. The day then counts as uncached and a refresh is forced.
				items = null;
			}
		}


		Day calDay = null;
		long maxAge = 30000;

		if (items != null)
		{
			calDay = new Day(dayDate, items);
			// Cached data is refreshed at most once per 10 minutes (600000 ms).
			maxAge = 600000L;
		}

		if (calDay == null)
		{
			// Nothing is cached for this month, so an update is forced whatever the caller passed,
			// and retried after only 20 seconds (20000 ms).
			calDay = new Day(dayDate, null);
			checkUpdate = true;
			maxAge = 20000;
		}
		if (checkUpdate)
		{
			checkForUpdate(dayDate, maxAge, calendarAPI);
		}
		return calDay;
	}

	private List<CalendarItem> getCalendarItems(Date dayDate, HouseholdMember person, CoziDataType coziDataType)
	{
		List<CalendarItem> items = null;
		String yearMonthString = DateFormats.yearMonthToString(dayDate);
		String dateLookupString = yearMonthString;
		// Birthdays are cached per month without a year, so the same entry serves every year.
		// Regular items are keyed by year and month.
		if (CoziDataType.BIRTHDAYS_DAY.equals(coziDataType))
		{
			dateLookupString = DateFormats.monthOnlyWithSpaceToString(dayDate);
		}

		TransactionCache cache = TransactionCache.getInstance(mContext);
		ResourceState rs = cache.getResource(dateLookupString);
		if (rs != null)
		{
			CalendarDay month = rs.getModel(CalendarDay.class);
			if (month != null)
			{
				List<CalendarDay.CalendarDayItem> calendarItems = month.getAppointmentDayInfo();
				items = new LinkedList<CalendarItem>();
				if (calendarItems != null)
				{
					for (CalendarDay.CalendarDayItem calDayInfo : calendarItems)
					{
						// A multi-day item is looked up with its own start month rather than the
						// month being viewed. For example, an item starting 30 Jan seen from
						// February is still resolved with January.
						String startDay = yearMonthString;
						if (calDayInfo.multiday != null)
						{
							startDay = DateFormats.yearMonthToString(calDayInfo.multiday.startDay);
						}
						CalendarItem callItem = getCalendarItem(calDayInfo.id, startDay);
						// A null person means everyone. Otherwise only items where that member
						// attends, or that are for all, are kept.
						if (callItem != null && (person == null || callItem.hasAttendeeOrIsAll(person.getId())))
						{
							items.add(callItem);
						}
					}
				}
			}
		}
		return items;
	}

	/**
	 * Checks to see if this Month has been refreshed recently, if not sends a request to refresh
	 * @param dayDate Date
	 * @param maxAge
	 * @param calendarAPI
	 */
	private void checkForUpdate(Date dayDate, long maxAge, SelectedCalendarAPI calendarAPI)
	{
		// Throttling is tracked per month for regular items, and under one shared key for
		// birthdays.
		String preferenceMedataName = DateFormats.yearMonthOnlyToString(dayDate);

		if (SelectedCalendarAPI.BIRTHDAYS_API.equals(calendarAPI))
		{
			preferenceMedataName = "lastBirthdayUpdate";
		}

		long lastUpdateTime = PreferencesUtils.getLong(mContext, CoziPreferenceFile.CALENDAR_PROVIDER, preferenceMedataName, -1);
		// -1 means this key has never been updated. With maxAge 0, any earlier timestamp is stale,
		// so the update always runs.
		if (lastUpdateTime == -1 || lastUpdateTime + maxAge < System.currentTimeMillis())
		{
			Data.Builder oneTimeBuilder = new Data.Builder();

			switch (calendarAPI)
			{
				case BIRTHDAYS_API:
				{
					oneTimeBuilder.putString("Action", "com.cyrazo.android.actions.UPDATE_CALENDAR_BIRTHDAYS");
					break;
				}
				case ALL_ITEMS_API:
				default:
				{
					oneTimeBuilder.putString("Action", "com.cyrazo.android.actions.UPDATE_CALENDAR");
					break;
				}
			}
			oneTimeBuilder.putLong("calDate", dayDate.getTime());
			CoziRestService.startServiceWorker(mContext, oneTimeBuilder.build());

			// The time is stored when the request is scheduled, not when it finishes. Repeated
			// calls within maxAge therefore do not queue more work.
			PreferencesUtils.putLong(mContext, CoziPreferenceFile.CALENDAR_PROVIDER, preferenceMedataName, System.currentTimeMillis());
		}
	}

	/**
	 * Clear all last update times
	 */
	public void clearLastUpdateTimes()
	{
		PreferencesUtils.clearPreferenceFile(mContext, CoziPreferenceFile.CALENDAR_PROVIDER);
	}

	/**
	 * Clear all last update times and check if the data for the given month needs to be updated.
	 * @param dayDate
	 * @param calendarAPI 
	 */
	public void refresh(Date dayDate, SelectedCalendarAPI calendarAPI)
	{
		// Clearing first makes the check below always fire, even for the birthday key.
		clearLastUpdateTimes();
		checkForUpdate(dayDate, 0, calendarAPI);
	}

	/**
	 * After a birthday was added, changed or deleted through the calendar repository: forgets the
	 * update times and fetches the birthdays and the calendar of that date's month again, so the
	 * screens that read this cache show the change.
	 */
	public void cleanUpAndRefreshBirthdays(Context context, Date dayDate)
	{
		clearLastUpdateTimes();
		checkForUpdate(dayDate, 0, SelectedCalendarAPI.BIRTHDAYS_API);
		checkForUpdate(dayDate, 0, SelectedCalendarAPI.ALL_ITEMS_API);
	}

	/**
	 * Update calendar for the given month if the etag has changed.
	 * @param dayDate
	 * @param etag
	 */
	private void refresh(Date dayDate, String etag)
	{
		Date month = DateUtils.truncateToMonth(dayDate);
		String etagKey = "etag" + DateFormats.yearMonthOnlyToString(month);
		String existingEtag = PreferencesUtils.getString(mContext, CoziPreferenceFile.CALENDAR_ETAGS, etagKey, null);

		// A null etag always triggers an update. Otherwise the month is fetched only when the
		// server etag differs from the stored one.
		if (etag == null || !etag.equals(existingEtag))
		{
			checkForUpdate(dayDate, 0, SelectedCalendarAPI.ALL_ITEMS_API);
		}
	}

	/**
	 * Clears the last update times and refreshes the current month, the month
	 * two weeks from now and the month of the given date
	 */
	public void refreshDateAndNow(Date dayDate, String etag)
	{
		// Must run before the refresh calls, so that their maxAge 0 checks are not blocked by
		// timestamps left from earlier.
		clearLastUpdateTimes();

		Date today = DateUtils.getUncachedToday();
		refresh(today, etag);

		Calendar now = Calendar.getInstance();
		Calendar twoWeeksFromNow = Calendar.getInstance();
		twoWeeksFromNow.add(Calendar.DATE, 14);

		// Two weeks ahead can fall in the next month, for example 25 Jan plus 14 days is 8 Feb.
		// That month is then refreshed too.
		if (now.get(Calendar.MONTH) != twoWeeksFromNow.get(Calendar.MONTH))
		{
			refresh(twoWeeksFromNow.getTime(), etag);
		}

		if (dayDate != null)
		{
			int currentDateItemMonth = DateUtils.getMonth(dayDate);

			// Months already refreshed above are skipped, so each month is requested at most once
			// here.
			if (currentDateItemMonth != now.get(Calendar.MONTH) && currentDateItemMonth != twoWeeksFromNow.get(Calendar.MONTH))
			{
				// Also refresh the month of the given date
				refresh(dayDate, etag);

			}
		}

		// Also refresh the pending reminders
		PendingRemindersProvider.getInstance(mContext).refreshPendingReminders();
	}

	/**
	 * Add a new calendar item to the calendar day
	 *
	 * @param date Day to add this item
	 * @param calendarItem item to add
	 */
	private void addToCalendarDay(Date date, CalendarItem calendarItem)
	{
		String dateLookupString = DateFormats.yearMonthToString(date);

		if (calendarItem.isBirthday())
		{
			dateLookupString = DateFormats.monthOnlyWithSpaceToString(date);
		}

		TransactionCache cache = TransactionCache.getInstance(mContext);

		ResourceState rs = cache.getResource(dateLookupString);

		CalendarDay calDay = null;
		if (rs != null)
		{
			calDay = Model.parseObject(rs.getJson(), CalendarDay.class);
		}
		else
		{
			// No month resource exists yet, so an empty one is created. ChangeType.NONE keeps this
			// cache-only index from being treated as a local change to sync.
			calDay = new CalendarDay(date);
			rs = new ResourceState(dateLookupString);
			if (calendarItem.isBirthday())
			{
				rs.setDataType(CoziDataType.BIRTHDAYS_DAY);
			}
			else
			{
				rs.setDataType(CoziDataType.CALENDAR_DAY);
			}
			rs.setJson(calDay.getJSONString());
			rs.setChangeType(ChangeType.NONE);
		}
		if (calDay != null)
		{
			calDay.addItem(calendarItem);
			rs.setJson(calDay.getJSONString());
			cache.updateResource(rs);
		}
	}

	/**
	 * Remove a calendar item from a calendar day
	 *
	 * @param date Day to remove this item
	 * @param calendarItem item to remove
	 */
	private void removeFromCalendarDay(Date date, CalendarItem calendarItem)
	{
		String dateLookupString = DateFormats.yearMonthToString(date);

		if (calendarItem.isBirthday())
		{
			dateLookupString = DateFormats.monthOnlyWithSpaceToString(date);
		}

		TransactionCache cache = TransactionCache.getInstance(mContext);

		ResourceState rs = cache.getResource(dateLookupString);

		if (rs != null)
		{
			CalendarDay calDay = null;
			calDay = Model.parseObject(rs.getJson(), CalendarDay.class);
			if (calDay != null)
			{
				calDay.removeItem(calendarItem);
				rs.setJson(calDay.getJSONString());
				cache.updateResource(rs);
			}
		}
	}

	private CalendarItem getCalendarItem(String itemId, String startDay)
	{
		TransactionCache cache = TransactionCache.getInstance(mContext); 
		ResourceState rs = cache.getResource(itemId);
		if (rs != null)
		{
			// Hides occurrences of an item deleted "from here forward". Any month on or after the
			// selected day returns null, while earlier months still show the item.
			if (ChangeType.DELETE.equals(rs.getChangeType()))
			{
				CalendarBatchUpdateDetails details = rs.getCalendarBatchUpdateDetails();
				if (details.extent == CalendarBatchUpdateDetails.Extent.FORWARD)
				{
					Date yearMonth = DateFormats.yearMonthFromString(startDay);
					if (yearMonth != null && !yearMonth.before(details.selectedDay))
					{
						return null;
					}
				}
			}
			CalendarItem calItem = rs.getModel(CalendarItem.class);
			if (calItem != null)
			{
				if (calItem.isRecurring())
				{
					// Recurring items need to be copied
					calItem = Model.parseObject(calItem.getJSONString(), CalendarItem.class);
				}
				if (calItem != null)
				{
					calItem.setStartDay(startDay);
				}

			}
			return calItem;
		}
		return null;
	}

	/**
	 * Get the cached CalendarItem by itemId and Date. Will refresh if the item
	 * is not found.
	 *
	 * @param itemId Id of the calendar item to get
	 * @param date where this calendar item starts
	 * @return calendar item or null if not found
	 */
	public CalendarItem getCalendarItem(String itemId, Date date, SelectedCalendarAPI calendarAPI)
	{
		return getCalendarItem(itemId, date, calendarAPI, -1); // don't specify the version
	}

	/**
	 * Get the cached CalendarItem by itemId and Date. Will refresh if the item
	 * is not found or if the given version is newer
	 *
	 * @param itemId Id of the calendar item to get
	 * @param date Day where this calendar item starts
	 * @param version the version number of a specific calendarItem.
	 * @return calendar item or null if not found
	 */
	public CalendarItem getCalendarItem(String itemId, Date date, SelectedCalendarAPI calendarAPI, int version)
	{
		long maxAge = 0;
		CalendarItem calItem = null;
		Day day = getDay(date, calendarAPI, false);
		if (day != null)
		{
			calItem = day.getCalendarItemById(itemId);
		}

		// If the item is not there or if the version is newer then refresh
		if (calItem == null || (version > 0 && version > calItem.itemVersion))
		{
			if (version <= 0)
			{
				// If the version is not supplied check for updates every 20 seconds
				maxAge = 20000;
			}

			checkForUpdate(date, maxAge, calendarAPI);
		}
		return calItem;
	}


	public List<UpdateError> getFailedCalendarItemUpdates()
	{
		return TransactionCache.getInstance(mContext).getUpdateErrors(new CoziDataType[] { CoziDataType.CALENDAR_ITEM, CoziDataType.BIRTHDAY_ITEM });
	}
	
	public void clearFailedCalendarItemUpdates()
	{
		TransactionCache.getInstance(mContext).clearFailedErrorStatus(new CoziDataType[] { CoziDataType.CALENDAR_ITEM, CoziDataType.BIRTHDAY_ITEM });
	}

	/**
	 * Add a new calendar item to the cache, add it to each day it spans and
	 * sync changes with the server
	 *
	 * @param calendarItem new calendar item
	 * @param calendarAPI
	 * @param notifyPersons
	 */
	public void createCalendarItem(CalendarItem calendarItem, SelectedCalendarAPI calendarAPI, String[] notifyPersons)
	{
		ResourceState rs = new ResourceState(calendarItem.getId());
		rs.setChangeType(ChangeType.CREATE);
		
		if (calendarItem.isBirthday())
		{
			rs.setDataType(CoziDataType.BIRTHDAY_ITEM);				
		}
		else
		{
			rs.setDataType(CoziDataType.CALENDAR_ITEM);
		}

		rs.setJson(calendarItem.getJSONString());
		// Resources are sorted by the item's start day in milliseconds.
		rs.setSort(calendarItem.getStartDay().getTime());
		CalendarBatchUpdateDetails details = new CalendarBatchUpdateDetails();
		details.notifyPersons = notifyPersons;
		rs.setChangeJson(details.getJSONString());
		// The item resource is stored before the per-day index is updated, so the sync started
		// below finds it.
		TransactionCache.getInstance(mContext).updateResource(rs);

		// Add to cache
		Date startDate = calendarItem.getStartDay();
		int span = calendarItem.getDateSpan();
		// A span below 1 is raised to 1, so a same-day item is still listed on its start day.
		if (span < 1)
		{
			span = 1;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(startDate);
		for (int i = 0; i < span; i++)
		{
			addToCalendarDay(day.getTime(), calendarItem);
			day.add(Calendar.DATE, 1);
		}
		// sync changes with the server
		processLocalChanges(calendarAPI);
	}

	/**
	 * Creates or updates a planned meal item
	 * 
	 * @param isNew
	 * @param item
	 * @param startDate
	 * @param endDate
	 * @param originalMealSlot
	 * @param extent
	 * @param calendarAPI
	 * @param notifyPersons
	 * @return true if the item was saved
	 */
	public boolean saveMealItem(Boolean isNew, CalendarItem item,
			Date startDate,
			Date endDate,
			String originalMealSlot,
			Extent extent,
			SelectedCalendarAPI calendarAPI,
			String[] notifyPersons)
	{
		MealType type = item.getPlannedMealItemDetails().mDetails.getMealType();
		String mealSlot = type.getValue();
		CalendarItem existingItem = getMeal(startDate, type);

		// User is entering a new item
		if (isNew && existingItem == null)
		{
			// Set start and end times from the meal types
			item.setStartTime(type.getStartTime());
			item.setEndTime(type.getEndTime());
			createCalendarItem(item, SelectedCalendarAPI.ALL_ITEMS_API, notifyPersons);
			// A new item was created
			return true;
		}
		else if (!isNew && existingItem == null)
		{
			// Moving an existing meal to an empty slot resets its times to that slot's default
			// start and end.
			if(!originalMealSlot.equals(mealSlot))
			{
				item.setStartTime(type.getStartTime());
				item.setEndTime(type.getEndTime());
			}
			// User has changed slots
			updateCalendarItem(item, startDate, extent, calendarAPI, notifyPersons);
			// The user's changes will be saved
			return true;
		}
		else if (!isNew && existingItem != null && endDate.equals(startDate) &&
				originalMealSlot.equals(mealSlot))
		{
			// User has edited an exisiting item
			updateCalendarItem(item, startDate, extent, calendarAPI, notifyPersons);
			// The user's changes will be saved
			return true;
		}
		return false;
	}
	
	/**
	 * Updates an existing calendar item in the cache and syncs changes with the server
	 *
	 * @param calendarItem the item to update
	 * @param originalDate the date the item was originally on
	 * @param extent which occurrences of the item are changed
	 * @param calendarAPI
	 * @param notifyPersons
	 */
	public void updateCalendarItem(CalendarItem calendarItem, Date originalDate, Extent extent, SelectedCalendarAPI calendarAPI, String[] notifyPersons)
	{
		CalendarItem originalItem = getCalendarItem(calendarItem.getId(), originalDate, calendarAPI);
		if (originalItem != null)
		{
			Date originalStartDate = originalItem.getStartDay();
			int originalSpan = originalItem.getDateSpan();

			Date newStartDate = calendarItem.getStartDay();
			int newSpan = calendarItem.getDateSpan();

			// The per-day index is rebuilt only when the start day or span changed. Other edits
			// only rewrite the item resource.
			if (!originalStartDate.equals(newStartDate) || originalSpan != newSpan)
			{
				if (newSpan < 1)
				{
					newSpan = 1;
				}
				Calendar day = Calendar.getInstance();
				day.setTime(originalStartDate);

				for (int i = 0; i <= originalSpan; i++)
				{
					// The original item is used for removal, so it is taken out of the days it was
					// actually listed on.
					removeFromCalendarDay(day.getTime(), originalItem);
					day.add(Calendar.DATE, 1);
				}
				day.setTime(newStartDate);
				for (int i = 0; i < newSpan; i++)
				{
					addToCalendarDay(day.getTime(), calendarItem);
					day.add(Calendar.DATE, 1);
				}
			}
		}

		ResourceState rs = new ResourceState(calendarItem.getId());
		rs.setChangeType(ChangeType.UPDATE);

		if (calendarItem.isBirthday())
		{
			rs.setDataType(CoziDataType.BIRTHDAY_ITEM);
		}
		else
		{
			rs.setDataType(CoziDataType.CALENDAR_ITEM);
		}

		rs.setJson(calendarItem.getJSONString());
		CalendarBatchUpdateDetails details = new CalendarBatchUpdateDetails();
		// selectedDay and extent decide which occurrences the change applies to. A null extent
		// keeps the default from CalendarBatchUpdateDetails.
		details.selectedDay = calendarItem.getOccurrenceStartDay();
		if (extent != null)
		{
			details.extent = extent;
		}
		details.notifyPersons = notifyPersons;
		rs.setChangeJson(details.getJSONString());
		TransactionCache.getInstance(mContext).updateResource(rs);

		// sync changes with the server
		processLocalChanges(calendarAPI);
	}


	/**
	 * delete a calendar item from the cache and sync changes with server
	 *
	 * @param calendarItem
	 * @param extent
	 * @param calendarAPI
	 * @param notifyPersons
	 */
	public void deleteCalendarItem(CalendarItem calendarItem, Extent extent, SelectedCalendarAPI calendarAPI, String[] notifyPersons)
	{
		Date firstDay = calendarItem.getStartDay();
		int span = calendarItem.getDateSpan();
		if (span < 1)
		{
			span = 1;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(firstDay);
		// remove this item from the cache
		for (int i = 0; i < span; i++)
		{
			removeFromCalendarDay(day.getTime(), calendarItem);
			day.add(Calendar.DATE, 1);
		}

		ResourceState rs = new ResourceState(calendarItem.getId());
		rs.setChangeType(ChangeType.DELETE);
		if (calendarItem.isBirthday())
		{
			rs.setDataType(CoziDataType.BIRTHDAY_ITEM);
		}
		else
		{
			rs.setDataType(CoziDataType.CALENDAR_ITEM);
		}
		
		rs.setJson(calendarItem.getJSONString());

		CalendarBatchUpdateDetails details = new CalendarBatchUpdateDetails();
		// For a DELETE, these details are also read back by getCalendarItem to hide
		// FORWARD-deleted occurrences before the server confirms.
		details.selectedDay = calendarItem.getOccurrenceStartDay();
		if (extent != null)
		{
			details.extent = extent;
		}
		details.notifyPersons = notifyPersons;

		rs.setChangeJson(details.getJSONString());
		TransactionCache.getInstance(mContext).updateResource(rs);

		// sync changes with the server
		processLocalChanges(calendarAPI);
	}

	// Refresh the Pending Reminders object and process the calender changes
	private void processLocalChanges(SelectedCalendarAPI calendarAPI)
	{
		// force full refresh of calendar and pending reminders
		clearLastUpdateTimes();

		// Also delete the pending reminders etag.
		PendingRemindersProvider.deletePendingRemindersEtagFromPreferences(mContext);

		Data.Builder oneTimeBuilder = new Data.Builder();

		if (SelectedCalendarAPI.BIRTHDAYS_API.equals(calendarAPI))
		{
			oneTimeBuilder.putString("Action", "com.cyrazo.android.actions.PROCESS_LOCAL_BIRTHDAYS_CHANGES");
		}
		else
		{
			oneTimeBuilder.putString("Action", "com.cyrazo.android.actions.PROCESS_LOCAL_CHANGES");
		}

		CoziRestService.startServiceWorker(mContext, oneTimeBuilder.build());
	}

	/**
	 * Send a message to the server to parse some natural language text
	 * @param messageHandler
	 * @param naturalText
	 */
	public void naturalLanguage(Handler messageHandler, String naturalText, Date todaysDate)
	{
		new NaturalLanguageTask().execute(mContext, naturalText, todaysDate, messageHandler);
	}

	private class NaturalLanguageTask extends AsyncTask<Object, Object, ResponseStatus>
	{

		private Handler mHandler;

		@Override
		protected void onPostExecute(ResponseStatus responseStatus)
		{
			if (mHandler == null)
				return;

			Message msg = new Message();
			if (ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus()))
			{
				Date parsedDate = null;
				boolean appointementCreated = false;
				try
				{
					JSONObject responseJson = new JSONObject(responseStatus.getRestResponse().getOutput());
					parsedDate = DateFormats.yearMonthTimeFromString(responseJson.getString(NATURAL_PARSED_DATE));
					appointementCreated = responseJson.getBoolean(NATURAL_APPOINTMENT_CREATED);
				}
				catch (JSONException e)
				{
					LogUtils.log(LOG_TAG, "Error generating json object", e);
				}
				// If the response cannot be parsed, appointementCreated stays false and parsedDate
				// stays null. No refresh happens without a parsed date, and the handler receives a
				// message with a null obj.
				if (appointementCreated && parsedDate != null)
				{
					refresh(parsedDate, SelectedCalendarAPI.ALL_ITEMS_API);
				}
				// The handler gets the parsed date in msg.obj on success. On any other status,
				// msg.obj is left null.
				msg.obj = parsedDate;
			}
			mHandler.sendMessage(msg);
		}

		@Override
		protected ResponseStatus doInBackground(Object... params)
		{
			return null;
		}
	}
}
