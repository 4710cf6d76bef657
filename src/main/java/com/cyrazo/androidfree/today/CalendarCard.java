/*
 * Builds a today-screen card that lists calendar items for "now" (the next hour), later today and
 * tomorrow, or an introductory IUE card when the new-account flag is set and that intro has not
 * been dismissed. setUpData reads both days from CalendarProvider, sorts non-birthday items into
 * three lists, decides visibility from stored dismissal preferences, and clears mView so that
 * getView rebuilds the layout through setUpView. setUpView caps rows across all sections at ten
 * and adds overflow and empty-section messages. onDismiss stores the shown item IDs and a
 * dismissed flag in preferences, and onUndoDismiss puts back the values saved by the preceding
 * onDismiss on the same instance.
 */
package com.cyrazo.androidfree.today;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.EditCalendarItem;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.Day;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CalendarCard extends AbstractCard {

	/**
	 * Cached card view, built lazily by getView; null means the next getView call rebuilds it from
	 * the current lists.
	 */
	private ViewGroup mView = null;

	/**
	 * Dismissed-ID string as stored before the last onDismiss overwrote it, so onUndoDismiss can
	 * write it back.
	 */
	private String mPreviousDismissedEvents = "";

	/**
	 * True while the intro layout is shown instead of item lists; it picks the layout, the
	 * analytics slot name and which preferences dismiss and undo change.
	 */
	private boolean mUseIue;

	private List<CalendarItem> mNowItems = new LinkedList<CalendarItem>();

	private List<CalendarItem> mLaterItems = new LinkedList<CalendarItem>();

	private List<CalendarItem> mTomorrowItems = new LinkedList<CalendarItem>();

	/**
	 * Attendee dot slots in each row, filled in this order, so a row shows at most four member
	 * dots.
	 */
	private static final int[] DOT_IDS = { R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4 };

	/**
	 * Cap on item rows across the now, later and tomorrow sections together; onDismiss also uses
	 * it to limit how many IDs it stores.
	 */
	private static final int MAXIMUM_CALENDAR_ITEMS = 10;

	/**
	 * Stays -1 until setUpData has loaded both days, and is reported as the analytics item count.
	 */
	private int mAppointmentCount = -1;

	public CalendarCard(CoziTodayListView activity, CoziTodayListAdapter adapter) {
		super(activity, adapter);
	}

	@Override
	public void onResume() {
		mCallAnalyticsCardShown = true;
	}

	@Override
	public boolean setUpData(ResourceState.CoziDataType updateDataType) {
		boolean showCard;

		// Intro case: no calendar data is read, so the item lists keep whatever they held before.
		if (CoziTodayListView.NEW_ACCOUNT_IUE
				&& !PreferencesUtils.getBoolean(mActivity,
						PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_IUE, false)) {
			mUseIue = true;
			showCard = true;
		} else if (mView == null || updateDataType == null
				|| ResourceState.CoziDataType.CALENDAR_ITEM.equals(updateDataType)) {
			// Reached when no view exists yet, on a full refresh (null type) or when calendar
			// items changed; clearing the view makes getView rebuild rows from the new lists.
			mView = null;
			CalendarProvider cp = CalendarProvider.getInstance(mActivity);
			Date today = DateUtils.getUncachedToday();
			Date tomorrow = DateUtils.getDatePlusDays(today, 1);
			Day todaysItems = cp.getDay(today, CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API);
			Day tomorrowsItems = cp.getDay(tomorrow, CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API);

			// If either day's data is missing the card is hidden and the lists are left unchanged.
			if (todaysItems == null || tomorrowsItems == null
					|| todaysItems.getCalendarItems() == null
					|| tomorrowsItems.getCalendarItems() == null) {
				showCard = false;
			} else {
				showCard = false;
				mUseIue = false;

				mNowItems = new ArrayList<CalendarItem>();
				mLaterItems = new ArrayList<CalendarItem>();
				mTomorrowItems = new ArrayList<CalendarItem>();

				String dismissedEventString = PreferencesUtils.getString(mActivity,
						PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR, "");
				Set<String> dismissedEvents = PreferencesUtils
						.delimitedStringtoSet(dismissedEventString);

				Calendar nowStartCal = Calendar.getInstance();
				Date nowStart = nowStartCal.getTime();
				// Items overlapping this window go to "now"; see getEndOfNowWindow for how it is
				// capped at midnight.
				Date nowEnd = getEndOfNowWindow(nowStartCal);

				for (CalendarItem item : todaysItems.getCalendarItems()) {
					if (!item.isBirthday()) {
						if (DateUtils.dateRangeOverlaps(nowStart, nowEnd, item.getStartDateTime(),
								item.getEndDateTime())
								|| (item.isTodo() && !item.getTodoListItemDetails().mDetails.completed)) {
							// Once true, showCard stays true; it is false only while every item
							// seen so far is in the dismissed set, e.g. A (dismissed) then B (not
							// dismissed) ends true.
							if (!showCard && dismissedEvents.contains(item.itemDetails.getId())) {
								showCard = false;
							} else {
								showCard = true;
							}
							mNowItems.add(item);
						} else if (item.getStartDateTime().after(nowEnd)) {
							// Items starting after the window form the "later today" list.
							mLaterItems.add(item);
							if (!showCard && dismissedEvents.contains(item.itemDetails.getId())) {
								showCard = false;
							} else {
								showCard = true;
							}
						}
					}
				}

				for (CalendarItem item : tomorrowsItems.getCalendarItems()) {
					if (!item.isBirthday()) {
						if (!item.isTodo() || !item.getTodoListItemDetails().mDetails.completed) {
							mTomorrowItems.add(item);
							if (!showCard && dismissedEvents.contains(item.itemDetails.getId())) {
								showCard = false;
							} else {
								showCard = true;
							}
						}
					}
				}

				// Any item missing from the stored dismissed set clears the card-dismissed flag,
				// so new items bring a dismissed card back.
				if (showCard) {
					PreferencesUtils.putBoolean(
							mActivity,
							PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_CARD,
							false);
				}

				// Final visibility depends only on that flag: with no items and the flag never
				// set, the card still shows, with its empty-state panel.
				if (PreferencesUtils.getBoolean(mActivity,
						PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_CARD, false)) {
					showCard = false;
				} else {
					showCard = true;
				}

				// Sum of all three lists before setUpView trims them to the row cap.
				mAppointmentCount = mNowItems.size() + mLaterItems.size() + mTomorrowItems.size();
			}
		} else {
			// Other data types changing leave the built view as is and keep the card shown.
			showCard = true;
		}

		return showCard;
	}

	@SuppressLint("InflateParams")
	private void setUpView() {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		if (mUseIue) {
			// Inflated with no parent; the list adapter places the returned view.
			mView = (ViewGroup) inflater.inflate(R.layout.cozi_today_calendar_card_iue, null);
			View iueCard = CoziTodayListView.createIueCard(mActivity, mView, mActivity
					.getString(R.string.cozi_today_get_calendar_title), mActivity
					.getString(R.string.cozi_today_iue_calendar_message), mActivity
					.getString(R.string.cozi_today_iue_calendar_bullet1), mActivity
					.getString(R.string.cozi_today_iue_calendar_bullet2), mActivity
					.getString(R.string.cozi_today_iue_calendar_button), R.drawable.nav_calendar);
			iueCard.findViewById(R.id.cozi_today_iue_card_button).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onAddAppointmentClick();
						}
					});

			ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider
					.getInstance(mActivity);
			// Background colour comes from the client configuration rather than the layout.
			mView.setBackgroundColor(clientConfigProvider.getCoziTodayIueBackgroundColor());
		} else {
			mView = (ViewGroup) inflater.inflate(R.layout.cozi_today_calendar_card, null);

			CoziTodayListView.makeCardDot(R.drawable.nav_calendar,
					(ImageView) mView.findViewById(R.id.icon), null, mActivity);

			HouseholdProvider hp = HouseholdProvider.getInstance(mActivity);
			Household household = hp.getHousehold();

			// With ten or more "now" items the later items join the now list, which is then shown
			// under a single "today" header.
			if (mNowItems.size() >= MAXIMUM_CALENDAR_ITEMS) {
				mNowItems.addAll(mLaterItems);
				mLaterItems.clear();
			}

			ViewGroup nowRows = (ViewGroup) mView.findViewById(R.id.now);
			for (CalendarItem calendarItem : mNowItems) {
				nowRows.addView(createCalendarCardRow(mActivity, household, calendarItem));
			}

			ViewGroup laterRows = (ViewGroup) mView.findViewById(R.id.later);
			for (CalendarItem calendarItem : mLaterItems) {
				laterRows.addView(createCalendarCardRow(mActivity, household, calendarItem));
			}

			ViewGroup tomorrowRows = (ViewGroup) mView.findViewById(R.id.tomorrow);
			for (CalendarItem calendarItem : mTomorrowItems) {
				tomorrowRows.addView(createCalendarCardRow(mActivity, household, calendarItem));
			}

			// Each call spends part of the shared ten-row budget, e.g. 4 now rows and 9 later
			// rows: now returns 4, later keeps 6 rows plus a "more" row and returns 10, and
			// tomorrow then keeps only its "more" row.
			int totalItems = removeExtraItems(inflater, 0, nowRows);
			totalItems = removeExtraItems(inflater, totalItems, laterRows);
			totalItems = removeExtraItems(inflater, totalItems, tomorrowRows);

			final TextView nowHeader = (TextView) mView.findViewById(R.id.now_header);
			final TextView laterHeader = (TextView) mView.findViewById(R.id.later_header);

			// Header cases: no "now" items, a merged list of ten or more, the last hour of the day
			// with nothing later, or the default of separate now and later sections.
			if (mNowItems.isEmpty()) {
				nowRows.setVisibility(View.GONE);
				nowHeader.setVisibility(View.GONE);
				laterHeader.setText(R.string.header_cozi_today_calendar_today);
			} else if (mNowItems.size() >= MAXIMUM_CALENDAR_ITEMS) {
				nowHeader.setText(R.string.header_cozi_today_calendar_today);
				laterRows.setVisibility(View.GONE);
				laterHeader.setVisibility(View.GONE);
			} else if (mLaterItems.isEmpty()
					&& DateUtils.isTomorrow(new Date(System.currentTimeMillis() + 60 * 60 * 1000))) {
				nowHeader.setText(R.string.header_cozi_today_calendar_today);
				laterRows.setVisibility(View.GONE);
				laterHeader.setVisibility(View.GONE);
			} else {
				nowRows.setVisibility(View.VISIBLE);
				nowHeader.setVisibility(View.VISIBLE);
				laterRows.setVisibility(View.VISIBLE);
				laterHeader.setVisibility(View.VISIBLE);
				nowHeader.setText(R.string.header_cozi_today_calendar_now);
				laterHeader.setText(R.string.header_cozi_today_calendar_later);
			}

			// With no rows counted, the data panel is swapped for the empty-state panel and its
			// add button.
			mView.findViewById(R.id.cozi_today_calendar_data).setVisibility(
					totalItems == 0 ? View.GONE : View.VISIBLE);
			mView.findViewById(R.id.cozi_today_calendar_iue).setVisibility(
					totalItems == 0 ? View.VISIBLE : View.GONE);

			if (totalItems == 0) {
				View addButton = mView.findViewById(R.id.add_appointment_button);
				addButton.setContentDescription(mActivity
						.getString(R.string.cdesc_cozi_today_calendar_add_appointment));
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onAddAppointmentClick();
					}
				});
			}

			// Runs after trimming so only containers left with no rows get the message; sections
			// hidden above still receive it.
			addNoAppointmentsMessage(inflater, nowRows);
			addNoAppointmentsMessage(inflater, laterRows);
			addNoAppointmentsMessage(inflater, tomorrowRows);
		}
	}

	public void onAddAppointmentClick() {
		// Adding an appointment also counts as finishing the intro, so the IUE card does not come
		// back.
		callAnalyticsCardActionClick("Add Appt");
		PreferencesUtils
				.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_IUE, true);
		Intent addItm = new Intent(mActivity, EditCalendarItem.class);
		addItm.putExtra("mSelectedCalView", 0);
		mActivity.startActivityForResult(addItm, 1);
	}

	// One hour after the start, capped at the end of the same day.
	private Date getEndOfNowWindow(Calendar startCalendar) {
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(startCalendar.getTime());
		endCal.add(Calendar.HOUR_OF_DAY, 1);
		// e.g. 14:20 gives 15:20, but 23:30 plus an hour is 00:30 on the next day, so the end is
		// set to 23:59:59 of the start day.
		if (endCal.get(Calendar.DAY_OF_MONTH) != startCalendar.get(Calendar.DAY_OF_MONTH)) {
			endCal.setTime(startCalendar.getTime());
			endCal.set(Calendar.HOUR_OF_DAY, 23);
			endCal.set(Calendar.MINUTE, 59);
			endCal.set(Calendar.SECOND, 59);
		}
		return endCal.getTime();
	}

	@SuppressLint("InflateParams")
	private View createCalendarCardRow(Activity activity, Household household,
			CalendarItem calendarItem) {
		View rowView = activity.getLayoutInflater().inflate(
				R.layout.cozi_today_calendar_card_row, null);
		TextView description = (TextView) rowView.findViewById(R.id.description);
		description.setText(calendarItem.description);
		// Accessibility text is a fixed label, not the item description itself.
		description.setContentDescription(mActivity
				.getString(R.string.cdesc_cozi_today_appointment_description));
		description.setSingleLine(true);
		description.setHorizontalFadingEdgeEnabled(true);

		final TextView time = (TextView) rowView.findViewById(R.id.time);
		time.setText(calendarItem.getStartTimeDisplay(mActivity.getResources(), false));
		time.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_appointment_time));

		int iconIndex = 0;
		boolean useLastIconForPlusSymbol = false;
		// Counts past four attendees only set the flag; no more dot slots are filled.
		for (HouseholdMember member : calendarItem.getAttendeeSet(household, true)) {
			if (iconIndex < DOT_IDS.length) {
				ActivityUtils.setupMemberAttendeeDot((FrameLayout) rowView
						.findViewById(DOT_IDS[iconIndex]), activity, member.getColorIndex());
				++iconIndex;
			} else {
				useLastIconForPlusSymbol = true;
			}
		}

		// e.g. six attendees fill all four dots, then the first slot is cleared and shows the plus
		// drawable instead of a member colour.
		if (useLastIconForPlusSymbol) {
			FrameLayout container = (FrameLayout) rowView.findViewById(R.id.icon_1);
			container.removeAllViews();
			container.setBackgroundResource(R.drawable.cozi_today_calendar_plus);
		}

		return rowView;
	}

	private int removeExtraItems(LayoutInflater inflater, int currentItemCount,
			ViewGroup itemContainer) {
		// Rows this container may still show; earlier calls keep currentItemCount at ten or less,
		// so this is never negative.
		int allowedItems = MAXIMUM_CALENDAR_ITEMS - currentItemCount;
		int extraItems = itemContainer.getChildCount() - allowedItems;
		// Only an overflow of two or more is replaced by a summary row; an overflow of exactly one
		// leaves that row in place.
		if (extraItems > 1) {
			for (int i = 0; i < extraItems; i++) {
				itemContainer.removeViewAt(itemContainer.getChildCount() - 1);
			}

			boolean hasOtherItems = itemContainer.getChildCount() > 0;
			if (extraItems > 1) {
				// The "plus" prefix is added only when some item rows remain above the summary
				// row.
				CoziTodayListView.addSimpleTextRow(inflater, itemContainer,
						R.layout.calendar_card_extra_line, mActivity.getString(
								R.string.message_cozi_today_more_appointments,
								hasOtherItems ? mActivity.getString(R.string.message_cozi_today_plus)
										+ " " : "", extraItems), "", true);
			} else {
				CoziTodayListView.addSimpleTextRow(inflater, itemContainer,
						R.layout.calendar_card_extra_line, mActivity.getString(
								R.string.message_cozi_today_more_appointment,
								hasOtherItems ? mActivity.getString(R.string.message_cozi_today_plus)
										+ " " : "", extraItems), "", true);
			}
		}

		// The summary row is not counted, e.g. 6 allowed and 7 children (6 items plus summary)
		// adds 6.
		int shownItems = Math.min(allowedItems, itemContainer.getChildCount());
		return currentItemCount + shownItems;
	}

	private void addNoAppointmentsMessage(LayoutInflater inflater, ViewGroup itemContainer) {
		// Both the text and second argument use the same "no items" string.
		if (itemContainer.getChildCount() == 0) {
			CoziTodayListView.addSimpleTextRow(inflater, itemContainer,
					R.layout.calendar_card_extra_line,
					mActivity.getString(R.string.message_cozi_today_no_items),
					mActivity.getString(R.string.message_cozi_today_no_items), true);
		}
	}

	@Override
	public void onCardClick() {
		// Opening the calendar from the card also marks the intro as dismissed.
		super.onCardClick();
		PreferencesUtils
				.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_IUE, true);
		mActivity.performCalendarClick("Cozi Today");
	}

	@Override
	public boolean onDismiss() {
		// True unless dismissing the intro leaves an item card that setUpData says should show.
		boolean refreshList = true;
		if (mUseIue) {
			PreferencesUtils.putBoolean(mActivity,
					PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_IUE, true);
			mUseIue = false;
			mCallAnalyticsCardShown = true;

			// With the intro preference now set, setUpData(null) takes the data branch, reloads
			// the lists and clears mView.
			if (setUpData(null)) {
				refreshList = false;
			}
		} else {
			PreferencesUtils.putBoolean(mActivity,
					PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_CARD, true);

			if (!mUseIue) {
				int numberToKeep = 0;
				String dismissedString = "";
				int itemsShowing = mNowItems.size() + mLaterItems.size() + mTomorrowItems.size();
				// Up to eleven items are all stored; more than that stores only the first ten,
				// e.g. 15 items store ten IDs taken from now, then later, then tomorrow.
				if (itemsShowing <= MAXIMUM_CALENDAR_ITEMS + 1) {
					numberToKeep = itemsShowing;
				} else {
					numberToKeep = MAXIMUM_CALENDAR_ITEMS;
				}

				for (CalendarItem item : mNowItems) {
					if (numberToKeep > 0) {
						// Each ID is followed by "%@"; setUpData reads this string back through
						// delimitedStringtoSet.
						dismissedString += item.itemDetails.getId() + "%@";
						numberToKeep--;
					}
				}
				for (CalendarItem item : mLaterItems) {
					if (numberToKeep > 0) {
						dismissedString += item.itemDetails.getId() + "%@";
						numberToKeep--;
					}
				}
				for (CalendarItem item : mTomorrowItems) {
					if (numberToKeep > 0) {
						dismissedString += item.itemDetails.getId() + "%@";
						numberToKeep--;
					}
				}

				// Saved before overwriting so onUndoDismiss can restore it.
				mPreviousDismissedEvents = PreferencesUtils.getString(mActivity,
						PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR, "");
				PreferencesUtils.putString(mActivity,
						PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR,
						dismissedString);
			}
		}

		return refreshList;
	}

	@Override
	public void onUndoDismiss() {
		// Undo in intro mode writes the intro-dismissed flag as true.
		if (mUseIue) {
			PreferencesUtils.putBoolean(mActivity,
					PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_IUE, true);
		} else {
			// Clearing the flag and restoring the earlier ID string lets setUpData show the card
			// again.
			PreferencesUtils.putBoolean(mActivity,
					PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR_CARD, false);
			PreferencesUtils.putString(mActivity,
					PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_CALENDAR, mPreviousDismissedEvents);
		}
	}

	@Override
	public View getView() {
		// Built only once per data load; setUpData clears mView when lists change.
		if (mView == null) {
			setUpView();
		}

		return mView;
	}

	@Override
	protected String getAnalyticsCardSlot() {
		// Analytics slot name follows the current mode.
		return mUseIue ? "Cal IUE" : "Calendar";
	}

	@Override
	protected String getAnalyticsCardClickAction() {
		return "to Calendar";
	}

	@Override
	protected int getAnalyticsNumItems() {
		// -1 until calendar data has loaded.
		return mAppointmentCount;
	}

	@Override
	protected String getAnalyticsCardTitle() {
		return null;
	}

}
