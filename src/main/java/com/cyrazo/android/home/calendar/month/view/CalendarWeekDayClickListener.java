/*
 * Handles taps and long presses on the day cells of a month grid, using the activity's popup-day
 * field as shared state. A tap closes any open day popup; if no popup is open, it makes the tapped
 * day the active date in the month list. A long press closes any existing popup. If the day has
 * calendar items, it then builds a popup that lists each item with its subject, location, time
 * range and attendee dots. It registers that popup with the activity and shows it over the cell.
 * Every path that dismisses the popup also clears the activity's field, so the next tap sees null
 * and falls through to date selection.
 */
package com.cyrazo.android.home.calendar.month.view;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.util.AccessibilityUtils;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.extension.CalendarItemViewExtensionKt;
import com.cyrazo.android.widget.AndroidPopupWindow;
import com.cyrazo.android.widget.CalendarWeekDayInMonthView;
import com.cyrazo.data.model.AppointmentDetails;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.util.DateFormats;

import java.util.List;

/**
 * A single instance serves as both click and long-click listener for every day cell in a week row,
 * because the row creates it lazily and reuses it.
 */
public class CalendarWeekDayClickListener implements OnClickListener,
		OnLongClickListener {
	private final CalendarActivity mActivity;
	/**
	 * When true, the next long press does nothing except reset the flag and return false, which
	 * leaves that press unhandled.
	 */
	private boolean mCancelLongClick = false;

	public CalendarWeekDayClickListener(CalendarActivity activity) {
		mActivity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Cancel if there is a popup
		AndroidPopupWindow popupDay = mActivity.getPopupDay();
		// While a popup is open, a tap only closes it and does not change the active date.
		if (popupDay != null) {
			popupDay.dismiss();
			mActivity.setPopupDay(null);
		} else {
			if (v instanceof CalendarWeekDayInMonthView) {
				CalendarWeekDayInMonthView day = (CalendarWeekDayInMonthView) v;
				// An already-active day skips setActiveDate entirely.
				if (!day.isActive()) {
					mActivity.getMonthListView().setActiveDate(day.getDate(),
							false);
				}
			}
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		if (mCancelLongClick){
			mCancelLongClick = false;
			return false;
		}
		AndroidPopupWindow popupDay = mActivity.getPopupDay();
		if (popupDay != null) {
			popupDay.dismiss();
			mActivity.setPopupDay(null);
		}

		if (v instanceof CalendarWeekDayInMonthView) {
			final CalendarWeekDayInMonthView weekDayView = (CalendarWeekDayInMonthView) v;
			final Day day = weekDayView.getDay();
			List<CalendarItem> calendarItems = day.getCalendarItems();
			// Days without items get no popup, but the method still returns true, so the long
			// press counts as handled.
			if (calendarItems == null || calendarItems.isEmpty()) {
				return true;
			}

			int[] windowLocation = new int[2];
			// The cell's window coordinates are read here and later passed to showAtLocation with
			// LEFT|TOP gravity, so the popup's top-left corner sits on the cell's top-left corner.
			v.getLocationInWindow(windowLocation);

			final AndroidPopupWindow popupWindow = new AndroidPopupWindow(
					mActivity, false);
			// The popup is registered before it is shown, so the title, cancel button, row clicks
			// and a later tap can all find it, dismiss it and clear it.
			mActivity.setPopupDay(popupWindow);

			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);

			ClientConfigurationProvider config = ClientConfigurationProvider
					.getInstance(mActivity);
			
			final ViewGroup appt_day = (ViewGroup) mActivity.getLayoutInflater()
					.inflate(R.layout.dialog_appointment_day, null);
			// SRC_ATOP keeps the background drawable's shape and alpha but paints it in the
			// configured title-bar color.
			appt_day.getBackground().setColorFilter(
					config.getTitleBarColor(), PorterDuff.Mode.SRC_ATOP);
			popupWindow.setContentView(appt_day);

			ViewGroup appt_day_list = appt_day.findViewById(R.id.appointments);
			TextView title = appt_day.findViewById(R.id.title);
			ImageButton cancel = appt_day.findViewById(R.id.popup_cancel_button);
			cancel.setAccessibilityDelegate(new AccessibilityUtils(mActivity.getResources().getString(R.string.popup_window_close_btn), mActivity.getResources().getString(R.string.close_pop_up_window_action)));
			title.setBackgroundColor(config.getTitleBarColor());
			title.setTextColor(config.getTitleBarTextColor());
			title.setText(DateFormats.dayViewOutputFormatToString(weekDayView
					.getDate()));
			// Screen readers get a different date format than the one shown visually in the title.
			title.setContentDescription(DateFormats.weekdayMonthShortDayOutputFormatToString(weekDayView
					.getDate()));
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AndroidPopupWindow popupDay = mActivity.getPopupDay();
					if (popupDay != null) {
						popupDay.dismiss();
						mActivity.setPopupDay(null);
					}
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AndroidPopupWindow popupDay = mActivity.getPopupDay();
					if (popupDay != null) {
						popupDay.dismiss();
						mActivity.setPopupDay(null);
					}
				}
			});

			for (final CalendarItem item : calendarItems) {
				final ViewGroup appt_row = (ViewGroup) LayoutInflater
						.from(mActivity).inflate(
								R.layout.dialog_appointment_row, null);
				appt_day_list.addView(appt_row);
				boolean is24Hours = DateFormat
						.is24HourFormat(mActivity);

				TextView txtSubject = appt_row.findViewById(R.id.subject);
				txtSubject.setText(item.description);
				// Non-routine items are bolded; routine items keep the layout's typeface.
				if (!item.isRoutine()) {
					txtSubject.setTypeface(Typeface.DEFAULT_BOLD);
				}

				AppointmentDetails details = item.getAppointmentDetails();
				if (details != null) {
					String location = details.mDetails.location;
					// The location is shown in parentheses only when it is non-empty; otherwise
					// the where view keeps its inflated text.
					if (location != null && location.length() > 0) {
						TextView txtWhere = appt_row.findViewById(R.id.where);
						txtWhere.setText("(" + location + ")");
					}
				}

				String startTimeDisplay = CalendarItemViewExtensionKt.getStartTimeDisplay(item,
						mActivity.getResources(), weekDayView.getDate(), is24Hours, true);
				String endTimeDisplay = item.getEndTimeDisplay(weekDayView
						.getDate(), is24Hours, true);
				TextView timeTextView = appt_row.findViewById(R.id.time);
				// There are four cases. Both times: the text is "start-end" (e.g. "9:00" and
				// "10:00" give "9:00-10:00"), read with template2. Start only: template4 is used
				// when the text equals "All Day", otherwise template1. End only: template3.
				// Neither: the time text and description stay as inflated.
				if (startTimeDisplay != null && endTimeDisplay != null) {
					timeTextView.setText(startTimeDisplay + "-" + endTimeDisplay);
					txtSubject.setContentDescription(mActivity
							.getResources()
							.getString(
									R.string.monthview_zoom_appts_template2,
									item.description, startTimeDisplay,
									endTimeDisplay));
				} else if (endTimeDisplay == null && startTimeDisplay != null) {
					timeTextView.setText(startTimeDisplay);
					if (startTimeDisplay.equals("All Day")) {
						txtSubject
								.setContentDescription(mActivity
										.getResources()
										.getString(
												R.string.monthview_zoom_appts_template4,
												item.description));
					} else {
						txtSubject
								.setContentDescription(mActivity
										.getResources()
										.getString(
												R.string.monthview_zoom_appts_template1,
												item.description,
												startTimeDisplay));
					}
				} else if (endTimeDisplay != null) {
					timeTextView.setText(endTimeDisplay);
					txtSubject
							.setContentDescription(mActivity
									.getResources()
									.getString(
											R.string.monthview_zoom_appts_template3,
											item.description, endTimeDisplay));
				}
				AccountPersonProvider people = AccountPersonProvider
						.getInstance(mActivity);
				// One dot is added per member returned by getAttendeeSet, tinted by that member's
				// color index.
				for (HouseholdMember p : item.getAttendeeSet(
						people.getAllHouseholdMember(),
						people.getMembers(false), false)) {
					ViewGroup parent = appt_row.findViewById(R.id.attendees);
					FrameLayout member = (FrameLayout) LayoutInflater.from(
							mActivity).inflate(R.layout.attendee_dot, parent,
							false);
					ViewGroup.LayoutParams rparams = member.getLayoutParams();
					// restrict the size of the dot
					rparams.height = 16;
					rparams.width = 16;

					ActivityUtils.setupMemberAttendeeDot(member, mActivity,
							p.getColorIndex());
					parent.addView(member);
				}

				appt_row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The appointment is opened for the cell's date first; only after that is
						// the popup dismissed and the activity's reference cleared.
						mActivity.viewAppointment(item, weekDayView.getDate());
						AndroidPopupWindow popupDay = mActivity.getPopupDay();
						if (popupDay != null) {
							popupDay.dismiss();
							mActivity.setPopupDay(null);
						}
					}
				});
			}
			// The popup is shown only after every row has been added, so it measures its full
			// content for WRAP_CONTENT.
			popupWindow.showAtLocation(weekDayView, Gravity.LEFT | Gravity.TOP,
					windowLocation[0], windowLocation[1]);

		}
		// Any long press that reaches this point is reported as handled, including presses on
		// views that are not day cells.
		return true;
	}
}
