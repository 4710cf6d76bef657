/*
 * Edits the repeat rule of a calendar item's appointment details and mirrors each rule field into
 * an edit view and a display view. The constructor builds frequency options for the item's start
 * day and renders the stored rule. Each tappable field opens an accordion list, and a pick there
 * writes straight into the AppointmentDetails and re-renders. onShow snapshots the rule so that
 * closeEdit(false) can put it back, while closeEdit(true) drops the rule if repeats is unchecked
 * and relays a start-changed event. A start date change rebuilds the options and, for
 * single-valued rules, moves the rule onto the new date.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.newmodel.AppointmentDetails;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.ActivityUtils.TextViewList;
import com.cyrazo.androidfree.util.RecurrenceUtils;
import com.cyrazo.androidfree.util.RecurrenceUtils.RecurrenceFrequencyOption;
import com.cyrazo.androidfree.util.RecurrenceUtils.RecurrenceIntervalOption;
import com.cyrazo.androidfree.util.StringUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The recurrence portion of the Edit Appointment screen.
 */
public class EditRecurrenceDialog extends EditDialog implements StartDateTimeChangedListener {

	private List<String> mRecurrenceMonthOptions;
	private List<String> mRecurrenceDayMonthOptions;
	/**
	 * One flag per entry of mRecurrenceDayWeekOptions, at the same index. It is rebuilt from the
	 * by-day values on every render and toggled by the weekday checkboxes.
	 */
	private boolean[] mRecurrenceDayWeekSelected;
	private List<String> mRecurrenceDayWeekOptions;
	private List<String> mRecurrenceWeekMonthOptions;
	private List<String> mRecurrenceShortWeekdays;
	/**
	 * Entries appended under the interval list when its last entry is picked, for intervals beyond
	 * the ones the list shows.
	 */
	private List<RecurrenceUtils.RecurrenceIntervalOption> mExtendedIntervalOptions;
	private List<RecurrenceUtils.RecurrenceIntervalOption> mRecurrenceIntervalOptions;
	/**
	 * Rebuilt for the current start day by displayRecurrenceDates. The entry at index 2 is applied
	 * as the default when repeats is switched on.
	 */
	private List<RecurrenceUtils.RecurrenceFrequencyOption> mRecurrenceFrequencyOptions;
	private CalendarItem mCalendarItem = null;
	private CheckBox mRepeats;
	private List<OnRepeatsCheckedListener> mOnRepeatsListeners;
	private List<OnRecurrenceEditListener> mOnRecurrenceEditListeners;
	private List<StartDateTimeChangedListener> mStartChangedListeners;
	/**
	 * Each list pairs the view from the edit layout, added as styled, with its twin from the
	 * display layout, so one setText or setVisibility call updates both.
	 */
	private TextViewList mFrequency;
	private TextViewList mInterval;
	private TextViewList mWeekMonth;
	private TextViewList mDayWeek;
	private TextViewList mMonth;
	private TextViewList mMonthDay;
	/**
	 * The "on", "in" and "the" labels are shown or hidden per matched frequency option and have no
	 * styled entry.
	 */
	private TextViewList mOn;
	private TextViewList mIn;
	private TextViewList mThe;
	/**
	 * Shown only while repeats is unchecked; setRecurrenceVisibility sets it opposite to the
	 * recurrence fields.
	 */
	private TextViewList mNever;
	// Original recurrence settings saved when the edit is shown.
	private boolean mOrigRecurs;
	private String mOrigFrequency;
	private int mOrigInterval;
	private String[] mOrigByDay;
	private int[] mOrigByMonth;
	private int[] mOrigByMonthDay;

	/**
	 * Handler for when the "repeats" checkbox is checked.
	 */
	public interface OnRepeatsCheckedListener {
		public void onRepeatsChecked(boolean checked);
	}

	/**
	 * Listener for when any recurrence change is made, other than viewed or cancelled.
	 */
	public interface OnRecurrenceEditListener {
		public void onRecurrenceEdit();
	}

	/**
	 * The listener lists are created before initializeData, because its render path iterates
	 * mOnRepeatsListeners; those lists are still empty at that point, so nobody is notified during
	 * construction.
	 */
	public EditRecurrenceDialog(Activity activity, int editIndex, ScrollView scroll,
			RelativeLayout displays, CalendarItem calendarItem) {
		super(activity, editIndex, R.layout.edit_calendaritem_recurrence, scroll, displays);
		mCalendarItem = calendarItem;
		mOnRepeatsListeners = new ArrayList<OnRepeatsCheckedListener>();
		mOnRecurrenceEditListeners = new ArrayList<OnRecurrenceEditListener>();
		mStartChangedListeners = new ArrayList<StartDateTimeChangedListener>();

		initializeData();
	}

	@Override
	protected void setupViews(int layoutId) {
		super.setupViews(layoutId);
		mRepeats = (CheckBox) findViewById(R.id.repeats);
		Resources res = getContext().getResources();

		mRecurrenceIntervalOptions = RecurrenceUtils.getRecurrenceIntervalOptions(res);
		mExtendedIntervalOptions = RecurrenceUtils.getExtendedIntervalOptions(res);
		mRecurrenceWeekMonthOptions = RecurrenceUtils.getRecurrenceWeekMonthOptions(res);
		mRecurrenceDayWeekOptions = RecurrenceUtils.getRecurrenceDayWeekOptions();
		mRecurrenceShortWeekdays = RecurrenceUtils.getRecurrenceShortWeekdays();
		// Sized from the options list so that each flag index lines up with an option index.
		mRecurrenceDayWeekSelected = new boolean[mRecurrenceDayWeekOptions.size()];
		mRecurrenceMonthOptions = RecurrenceUtils.getRecurrenceMonthOptions();
		mRecurrenceDayMonthOptions = RecurrenceUtils.getRecurrenceDayMonthOptions();

		mFrequency = new TextViewList();
		mFrequency.addStyledTextView(findViewById(R.id.recurrence_frequency));
		mFrequency.addTextView(findDisplayViewById(R.id.recurrence_frequency));

		mInterval = new TextViewList();
		mInterval.addStyledTextView(findViewById(R.id.recurrence_interval));
		mInterval.addTextView(findDisplayViewById(R.id.recurrence_interval));

		mWeekMonth = new TextViewList();
		mWeekMonth.addStyledTextView(findViewById(R.id.recurrence_week_month));
		mWeekMonth.addTextView(findDisplayViewById(R.id.recurrence_week_month));

		mDayWeek = new TextViewList();
		mDayWeek.addStyledTextView(findViewById(R.id.recurrence_day_week));
		mDayWeek.addTextView(findDisplayViewById(R.id.recurrence_day_week));

		mMonth = new TextViewList();
		mMonth.addStyledTextView(findViewById(R.id.recurrence_month));
		mMonth.addTextView(findDisplayViewById(R.id.recurrence_month));

		mMonthDay = new TextViewList();
		mMonthDay.addStyledTextView(findViewById(R.id.recurrence_month_day));
		mMonthDay.addTextView(findDisplayViewById(R.id.recurrence_month_day));

		mOn = new TextViewList();
		mOn.addTextView(findViewById(R.id.on_label));
		mOn.addTextView(findDisplayViewById(R.id.on_label));

		mIn = new TextViewList();
		mIn.addTextView(findViewById(R.id.in_label));
		mIn.addTextView(findDisplayViewById(R.id.in_label));

		mThe = new TextViewList();
		mThe.addTextView(findViewById(R.id.the_label));
		mThe.addTextView(findDisplayViewById(R.id.the_label));

		mNever = new TextViewList();
		mNever.addTextView(findViewById(R.id.repeats_never));
		mNever.addTextView(findDisplayViewById(R.id.repeats_never));
	}

	/**
	 * Initialize the recurrence related fields with values from the calendar
	 * item.
	 */
	private void initializeData() {
		// Dates come first because displayRecurrence matches the details against
		// mRecurrenceFrequencyOptions, which displayRecurrenceDates builds.
		displayRecurrenceDates();
		displayRecurrenceInterval();
		displayRecurrence();
	}

	/**
	 * Gets triggered when the edit should be closed. Saves the values if save is
	 * true, otherwise, resets values to the original.
	 *
	 * @param save true if the changes should be saved, false otherwise
	 */
	@Override
	protected void closeEdit(boolean save) {
		if (save) {
			// On save, only an unchecked box changes the details here, since every other edit was
			// already written into the details when it was picked.
			if (!mRepeats.isChecked()) {
				// The user unchecked repeats, so delete the recurrence
				mCalendarItem.getAppointmentDetails().clearRecurrence();
			}
			// Broadcasting changes to the start changed listeners
			for (StartDateTimeChangedListener listenner : mStartChangedListeners) {
				// Listeners are notified after the clear, so they see the final rule.
				listenner.onStartDateTimeChanged();
			}
		} else {
			// On cancel, the snapshot from onShow is written back. An item that had no rule gets
			// any rule added during this session cleared.
			if (mOrigRecurs) {
				// The user had a repeat in place, so reset it.
				mCalendarItem.getAppointmentDetails().setRecurrenceInterval(mOrigInterval);
				mCalendarItem.getAppointmentDetails().setRecurrenceByDay(mOrigByDay);
				mCalendarItem.getAppointmentDetails().setRecurrenceByMonth(mOrigByMonth);
				mCalendarItem.getAppointmentDetails().setRecurrenceByMonthDay(mOrigByMonthDay);
				mCalendarItem.getAppointmentDetails().setRecurrenceFrequency(mOrigFrequency);
			} else {
				// The user didn't have a repeat before, so clear it.
				mCalendarItem.getAppointmentDetails().clearRecurrence();
			}
			// Re-renders the restored values and reinstalls the field click handlers.
			initializeData();
		}
		// Resets field highlighting before the base class closes the edit.
		clearAccordionOptions();
		super.closeEdit(save);
	}

	/**
	 * True when each of the by-day, by-month and by-month-day arrays is null or holds fewer than
	 * two entries. For example, by-day {"MO", "FR"} gives false, while {"2MO"} with a null
	 * by-month gives true.
	 */
	private boolean hasRecurrenceOneItem(AppointmentDetails apt) {
		String[] byDate = apt.getRecurrenceByDay();
		int[] byMonth = apt.getRecurrenceByMonth();
		int[] byMonthDay = apt.getRecurrenceByMonthDay();
		return (byDate == null || byDate.length < 2) && (byMonth == null || byMonth.length < 2)
				&& (byMonthDay == null || byMonthDay.length < 2);
	}

	/**
	 * Receives broadcast updates from implemented listeners and calls
	 * {@link #displayRecurrenceDates()} and {@link #displayRecurrence()}.
	 */
	@Override
	public void onStartDateTimeChanged() {
		// Rebuilds the options for the new start day. The option is then matched against the
		// current details and, when the rule is single-valued, asked to update it, which moves the
		// rule onto the new date.
		displayRecurrenceDates();
		// Updating month and week
		RecurrenceFrequencyOption rfo = getMatchingFrequencyOption();
		AppointmentDetails apt = mCalendarItem.getAppointmentDetails();
		// Don't let the date change if the repeat has multiple weeks or dates.
		if (rfo != null && hasRecurrenceOneItem(apt)) {
			rfo.updateAppointment(apt);
		}
		// Renders after any update so the fields show the shifted rule.
		displayRecurrence();
	}

	public void addStartChangedListener(StartDateTimeChangedListener listener) {
		mStartChangedListeners.add(listener);
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();
	}

	public void addOnRepeatsCheckedListener(OnRepeatsCheckedListener listener) {
		mOnRepeatsListeners.add(listener);
	}

	public void addOnRecurrenceEditListener(OnRecurrenceEditListener listener) {
		mOnRecurrenceEditListeners.add(listener);
	}

	/**
	 * Displays the recurrence fields and sets up their click listeners.
	 */
	private void displayRecurrence() {
		// The box reflects whether the item recurs, not any earlier box state.
		mRepeats.setChecked(mCalendarItem.isRecurring());
		setRecurrenceVisibility();
		displayRecurrenceFrequencyFields();

		final ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider
				.getInstance(mActivity);
		// The accent color highlights whichever field has its option list open until
		// clearAccordionOptions resets it.
		final int todayColor = clientConfigProvider.getAccentColor();

		mRepeats.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when this runs. Turning it on for a
				// non-recurring item installs the default option at index 2 with interval 1.
				// Turning it off leaves the details untouched until closeEdit(true) clears them.
				if (!mCalendarItem.isRecurring()) {
					// If the user just switched to repeating, apply a default
					// frequency option and an interval of 1.
					mRecurrenceFrequencyOptions.get(2).updateAppointment(
							mCalendarItem.getAppointmentDetails());
					mCalendarItem.getAppointmentDetails().setRecurrenceInterval(1);
				}
				setRecurrenceVisibility();

				// Closing all the accordion views
				clearAccordionOptions();
				displayRecurrenceFrequencyFields();
			}
		});

		// Each field below opens its own option list and highlights itself in bold accent.
		findViewById(R.id.recurrence_interval).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showIntervalOptions();
				mInterval.setStyledTextColor(todayColor);
				mInterval.setStyledTypeface(Typeface.DEFAULT_BOLD);
			}
		});

		findViewById(R.id.recurrence_frequency).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFrequencyOptions();
				mFrequency.setStyledTextColor(todayColor);
				mFrequency.setStyledTypeface(Typeface.DEFAULT_BOLD);
			}
		});

		findViewById(R.id.recurrence_week_month).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWeekMonthOptions();
				mWeekMonth.setStyledTextColor(todayColor);
				mWeekMonth.setStyledTypeface(Typeface.DEFAULT_BOLD);
			}
		});

		findViewById(R.id.recurrence_day_week).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDayWeekOptions();
				mDayWeek.setStyledTextColor(todayColor);
				mDayWeek.setStyledTypeface(Typeface.DEFAULT_BOLD);
			}
		});

		findViewById(R.id.recurrence_month).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonthOptions();
				mMonth.setStyledTextColor(todayColor);
				mMonth.setStyledTypeface(Typeface.DEFAULT_BOLD);
			}
		});

		findViewById(R.id.recurrence_month_day).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDayMonthOptions();
				mMonthDay.setStyledTextColor(todayColor);
				mMonthDay.setStyledTypeface(Typeface.DEFAULT_BOLD);
			}
		});

	}

	/**
	 * Displays the frequency, month, day and weekday fields of the current
	 * recurrence.
	 */
	private void displayRecurrenceFrequencyFields() {
		// With repeats unchecked, nothing is rendered; setRecurrenceVisibility has already hidden
		// the fields.
		if (mRepeats.isChecked()) {

			final RecurrenceFrequencyOption rfo = getMatchingFrequencyOption();
			if (rfo != null) {
				mFrequency.setText(rfo.repeatsEvery());
				mOn.setVisibility(rfo.showOn() ? View.VISIBLE : View.GONE);
				mIn.setVisibility(rfo.showIn() ? View.VISIBLE : View.GONE);
				mThe.setVisibility(rfo.showThe() ? View.VISIBLE : View.GONE);
			} else {
				// With no matching option, every dependent field is hidden first. The blocks below
				// can still show month-day, month and weekday again if the details hold such
				// values.
				mMonthDay.setText(null);
				mMonthDay.setVisibility(View.GONE);
				mMonth.setText(null);
				mMonth.setVisibility(View.GONE);
				mWeekMonth.setText(null);
				mWeekMonth.setVisibility(View.GONE);
				mDayWeek.setText(null);
				mDayWeek.setVisibility(View.GONE);
				mOn.setVisibility(View.GONE);
				mIn.setVisibility(View.GONE);
				mThe.setVisibility(View.GONE);
			}

			int[] byMonthDay = mCalendarItem.getAppointmentDetails().getRecurrenceByMonthDay();
			if (byMonthDay != null && byMonthDay.length > 0) {
				// Only the first by-month-day value is shown.
				mMonthDay.setText(StringUtils.getFancyNumber(byMonthDay[0]));
				mMonthDay.setVisibility(View.VISIBLE);
			} else {
				mMonthDay.setText(null);
				mMonthDay.setVisibility(View.GONE);
			}

			int[] byMonth = mCalendarItem.getAppointmentDetails().getRecurrenceByMonth();
			if (byMonth != null && byMonth.length > 0) {
				// Months are stored 1-based, so month 1 reads option index 0.
				mMonth.setText(mRecurrenceMonthOptions.get(byMonth[0] - 1));
				mMonth.setVisibility(View.VISIBLE);
			} else {
				mMonth.setText(null);
				mMonth.setVisibility(View.GONE);
			}

			String[] byDay = mCalendarItem.getAppointmentDetails().getRecurrenceByDay();
			// Week-of-month starts hidden and is shown only for a by-day value with a numeric
			// prefix. When several values have a prefix, the last one sets the text.
			mWeekMonth.setText(null);
			mWeekMonth.setVisibility(View.GONE);

			// Flags are rebuilt on each render so that selections from an earlier rule do not
			// carry over.
			mRecurrenceDayWeekSelected = new boolean[mRecurrenceDayWeekOptions.size()];
			if (byDay != null && byDay.length > 0) {

				StringBuilder days = new StringBuilder();
				for (int i = 0; i < byDay.length; i++) {
					int w = getWeekMonthIndex(byDay[i]);
					if (w > -1) {
						mWeekMonth.setText(mRecurrenceWeekMonthOptions.get(w));
						mWeekMonth.setVisibility(View.VISIBLE);
					}
					// The last two characters are the weekday code; "-1FR" yields "FR".
					int d = getWeekdayIndex(byDay[i].substring(byDay[i].length() - 2));
					days.append(mRecurrenceShortWeekdays.get(d));
					mRecurrenceDayWeekSelected[d] = true;
					// Short names are joined with ", " between entries, with none after the last.
					if (i < byDay.length - 1) {
						days.append(", ");
					}
				}

				mDayWeek.setText(days.toString());
				mDayWeek.setVisibility(View.VISIBLE);
			} else {
				mDayWeek.setText(null);
				mDayWeek.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps a two-letter code, in any case, to its Calendar constant, then to this locale's full
	 * weekday name, then to the position of that name in mRecurrenceDayWeekOptions, ignoring case.
	 * Returns -1 if the code is unknown or no option matches the name.
	 */
	private int getWeekdayIndex(String abbreviation) {
		String[] abbr = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

		int[] idx = { Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
				Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY };

		Map<String, Integer> abbrIndex = new HashMap<String, Integer>();
		for (int i = 0; i < abbr.length; i++) {
			abbrIndex.put(abbr[i], idx[i]);
		}
		Integer weekdayIndex = abbrIndex.get(abbreviation.toUpperCase(Locale.US));

		if (weekdayIndex != null) {
			int day = weekdayIndex;
			// getWeekdays is indexed by the Calendar constants, so weekdayIndex addresses it
			// directly.
			String[] localeWeekdays = new DateFormatSymbols().getWeekdays();
			for (int i = 0; i < mRecurrenceDayWeekOptions.size(); i++) {
				if (mRecurrenceDayWeekOptions.get(i).equalsIgnoreCase(localeWeekdays[day])) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Maps the numeric prefix of a by-day value to an index in the week of
	 * month options; a prefix of -1 maps to the last option.
	 *
	 * @param byDay the by-day value, e.g. "2MO"
	 * @return the week of month index, or -1 if the value has no prefix
	 */
	private int getWeekMonthIndex(String byDay) {
		int w = -1;
		if (byDay.length() > 2) {
			// The prefix is parsed as an int, so "2MO" gives 2 and index 1. A non-numeric prefix
			// makes Integer.parseInt throw NumberFormatException.
			int d = Integer.parseInt(byDay.substring(0, byDay.length() - 2));
			if (d == -1) {
				w = mRecurrenceWeekMonthOptions.size() - 1;
			} else {
				w = d - 1;
			}
		}
		return w;
	}

	/**
	 * Preselects the week of the first by-day value, or nothing when there is none.
	 */
	private void showWeekMonthOptions() {
		int selectedIndex = -1;
		String[] byDay = mCalendarItem.getAppointmentDetails().getRecurrenceByDay();
		if (byDay != null && byDay.length > 0) {
			selectedIndex = getWeekMonthIndex(byDay[0]);
		}
		showAccordionOptions(mRecurrenceWeekMonthOptions, selectedIndex, true,
				new OnOptionSelectedListener() {
					@Override
					public boolean onOptionSelected(int option) {
						// Reverses getWeekMonthIndex. The last option becomes -1 and the others
						// become option + 1; with five options, index 4 gives -1 and index 1 gives
						// 2.
						int d = option + 1;
						if (d == mRecurrenceWeekMonthOptions.size()) {
							d = -1;
						}
						// Every entry keeps its weekday code and takes the new prefix, so {"2MO",
						// "2FR"} with index 0 becomes {"1MO", "1FR"}.
						String[] byDay = mCalendarItem.getAppointmentDetails().getRecurrenceByDay();
						for (int i = 0; i < byDay.length; i++) {
							/* byDay always ends with something like FR or MO, so string
							 * length - 2 will always be a valid index.
							 */
							byDay[i] = d + byDay[i].substring(byDay[i].length() - 2);
						}
						mCalendarItem.getAppointmentDetails().setRecurrenceByDay(byDay);
						displayRecurrenceFrequencyFields();
						return true;
					}
				});
	}

	/**
	 * Builds a checkbox list by hand rather than through showAccordionOptions so that several
	 * weekdays can be checked at once. The list stays open until the borrowed OK button is
	 * pressed.
	 */
	private void showDayWeekOptions() {
		clearAccordionOptions();
		final LinearLayout container = (LinearLayout) findViewById(R.id.edit_dialog_options);

		for (int i = 0; i < mRecurrenceDayWeekOptions.size(); i++) {
			final int index = i;
			if (i > 0) {
				// A separator goes before every row except the first.
				getLayoutInflater().inflate(R.layout.form_separator, container);
			}
			// The checkbox is inflated without a parent and added to the container at the end of
			// the loop.
			CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.recurrence_option_checkbox, null);
			cb.setText(mRecurrenceDayWeekOptions.get(i));
			// Rows start checked and bold from the flags set by the last render.
			if (mRecurrenceDayWeekSelected[i]) {
				cb.setTypeface(Typeface.DEFAULT_BOLD);
				cb.setChecked(true);
			}
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					buttonView.setTypeface(isChecked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
					mRecurrenceDayWeekSelected[index] = isChecked;
					// OK is disabled while no weekday is checked, though updateDayWeek still
					// writes the empty selection into the details.
					findViewById(R.id.done).setEnabled(hasDayWeekSelected());
					updateDayWeek();
					// Each toggle counts as an edit and is broadcast at once.
					onAccordionOptionSelected();
				}
			});
			// Gray check boxes when configured.
			if (mUseGrayButtons) {
				ActivityUtils.makeCheckGray(cb);
			}
			container.addView(cb);
		}
		// The Done button is repurposed as OK for this list only.
		borrowDoneButton();

	}

	private boolean hasDayWeekSelected() {
		for (boolean selected : mRecurrenceDayWeekSelected) {
			if (selected) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Relabels Done as OK. Its click closes only the option list and puts back the normal label
	 * and handler, leaving the edit itself open.
	 */
	private void borrowDoneButton() {
		Button done = (Button) findViewById(R.id.done);
		done.setText(R.string.button_ok);
		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearAccordionOptions();
				restoreDoneButton();
			}
		});
	}

	private void restoreDoneButton() {
		((Button)findViewById(R.id.done)).setText(R.string.button_done);
		// Reinstalls the base class's Done handling that borrowDoneButton replaced.
		setupDoneListener();
	}

	/**
	 * Rebuilds the by-day values from the checked weekdays, keeping the week-of-month prefix of
	 * the first existing entry. If a "2MO" is stored and Friday is then checked, the result is
	 * "2MO", "2FR". The two-letter code is found by matching the option to the locale's weekday
	 * names.
	 */
	private void updateDayWeek() {
		List<String> selected = new ArrayList<String>();
		String prefix = "";
		String[] byDay = mCalendarItem.getAppointmentDetails().getRecurrenceByDay();
		// A prefix is kept only when the first entry is longer than its two-letter code.
		if (byDay != null && byDay.length > 0 && byDay[0].length() > 2) {
			prefix = byDay[0].substring(0, byDay[0].length() - 2);
		}
		for (int i = 0; i < mRecurrenceDayWeekSelected.length; i++) {
			if (mRecurrenceDayWeekSelected[i]) {
				String abbreviation = getWeekdayAbbreviation(i);
				selected.add(prefix + abbreviation);
			}
		}
		String[] days = new String[selected.size()];
		selected.toArray(days);
		// When no weekday is checked, an empty array is stored.
		mCalendarItem.getAppointmentDetails().setRecurrenceByDay(days);
		displayRecurrenceFrequencyFields();
	}

	/**
	 * Maps a position in mRecurrenceDayWeekOptions to its two-letter weekday code.
	 */
	private String getWeekdayAbbreviation(int index) {
		String[] abbr = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
		String[] localeWeekdays = new DateFormatSymbols().getWeekdays();
		String option = mRecurrenceDayWeekOptions.get(index);
		for (int i = 0; i < abbr.length; i++) {
			// Calendar.SUNDAY + i walks the locale's weekday names in the same order as abbr.
			if (option.equalsIgnoreCase(localeWeekdays[Calendar.SUNDAY + i])) {
				return abbr[i];
			}
		}
		// Falls back to the option's first two letters in upper case, so an unmatched "Monday"
		// gives "MO".
		return option.substring(0, 2).toUpperCase(Locale.US);
	}

	/**
	 * Preselects the first stored month, converting from 1-based to a list index.
	 */
	private void showMonthOptions() {
		int selectedIndex = -1;
		int[] byMonth = mCalendarItem.getAppointmentDetails().getRecurrenceByMonth();
		if (byMonth != null && byMonth.length > 0) {
			selectedIndex = byMonth[0] - 1;
		}
		showAccordionOptions(mRecurrenceMonthOptions, selectedIndex, true,
				new OnOptionSelectedListener() {
			@Override
			public boolean onOptionSelected(int option) {
				// A pick replaces any months with exactly one, 1-based.
				int[] values = { option + 1 };
				mCalendarItem.getAppointmentDetails().setRecurrenceByMonth(values);
				displayRecurrenceFrequencyFields();
				return true;
			}
		});
	}

	/**
	 * A stored -1 maps to the last option and any other day to day - 1, so day 1 preselects index
	 * 0.
	 */
	private void showDayMonthOptions() {
		int selectedIndex = -1;
		int[] byMonthDay = mCalendarItem.getAppointmentDetails().getRecurrenceByMonthDay();

		if (byMonthDay != null && byMonthDay.length > 0) {
			if (byMonthDay[0] == -1) {
				selectedIndex = mRecurrenceDayMonthOptions.size() - 1;
			} else {
				selectedIndex = byMonthDay[0] - 1;
			}
		}

		showAccordionOptions(mRecurrenceDayMonthOptions, selectedIndex, true,
				new OnOptionSelectedListener() {
			@Override
			public boolean onOptionSelected(int option) {
				// Reverses the mapping above, so the last option is stored as -1 and index 0 as
				// day 1.
				int d = option == mRecurrenceDayMonthOptions.size() - 1 ? -1 : option + 1;
				int[] values = { d };
				mCalendarItem.getAppointmentDetails().setRecurrenceByMonthDay(values);
				displayRecurrenceFrequencyFields();
				return true;
			}
		});
	}

	/**
	 * Return the {@link RecurrenceFrequencyOption} that matches parameters of
	 * the {@link AppointmentDetails} in the calendar item.
	 *
	 * @return The matching option or null if no match is found.
	 */
	private RecurrenceFrequencyOption getMatchingFrequencyOption() {
		// The first option in list order that matches wins.
		for (RecurrenceFrequencyOption rfo : mRecurrenceFrequencyOptions) {
			if (rfo.matches(mCalendarItem.getAppointmentDetails())) {
				return rfo;
			}
		}
		return null;
	}

	/**
	 * Displays the frequencies available to the user to set as the recurring
	 * update frequency.
	 */
	private void showFrequencyOptions() {
		// The current option is preselected by its list position, or nothing when no option
		// matches.
		int selectedIndex = -1;
		final RecurrenceFrequencyOption rfo = getMatchingFrequencyOption();
		if (rfo != null) {
			selectedIndex = mRecurrenceFrequencyOptions.indexOf(rfo);
		}

		showAccordionOptions(mRecurrenceFrequencyOptions, selectedIndex, true,
				new OnOptionSelectedListener() {
					@Override
					public boolean onOptionSelected(int option) {
						RecurrenceFrequencyOption rfo = mRecurrenceFrequencyOptions.get(option);
						// The chosen option rewrites the details itself; the fields are then
						// re-rendered from them.
						rfo.updateAppointment(mCalendarItem.getAppointmentDetails());
						displayRecurrenceFrequencyFields();
						return true;
					}
				});
	}

	/**
	 * Displays the intervals available to the user to set as the recurring
	 * update interval. That is the number of days, weeks, or months in between
	 * repeats.
	 */
	private void showIntervalOptions() {
		// Select the existing value if we possess it. There are more allowed
		// than we display in the accordion at once, so display the "more"
		// option in that case.
		int selectedIndex = Math.min(mRecurrenceIntervalOptions.size(),
				mCalendarItem.getAppointmentDetails().getRecurrenceInterval())
				- 1;
		// Interval 1 selects index 0. An interval larger than the list size selects the last
		// entry, and an interval of 0 gives -1, which selects nothing.
		showAccordionOptions(mRecurrenceIntervalOptions, selectedIndex, true,
				new OnOptionSelectedListener() {
					@Override
					public boolean onOptionSelected(int option) {
						boolean close = false;
						// Every entry but the last sets the interval to position + 1 and closes
						// the list. The last entry keeps the list open and appends the extended
						// choices.
						if (option + 1 < mRecurrenceIntervalOptions.size()) {
							mCalendarItem.getAppointmentDetails().setRecurrenceInterval(option + 1);
							displayRecurrenceInterval();
							close = true;
						} else {
							showExtendedIntervalOptions();
						}
						return close;
					}
				});
	}

	/**
	 * Broadcasts a recurrence edited event any time the user makes changes that
	 * are _not_ closing the edit.
	 */
	@Override
	protected void onAccordionOptionSelected() {
		broadcastRecurrenceEdit();
	}

	private void showExtendedIntervalOptions() {
		final LinearLayout container = (LinearLayout) findViewById(R.id.edit_dialog_options);
		// Rows are appended only while the container has fewer children than there are extended
		// options.
		if (container.getChildCount() < mExtendedIntervalOptions.size()) {
			for (final RecurrenceIntervalOption opt : mExtendedIntervalOptions) {
				getLayoutInflater().inflate(R.layout.form_separator, container);
				TextView tv = (TextView) getLayoutInflater().inflate(R.layout.edit_dialog_option, null);
				// The leading spaces indent the extended rows under the base list.
				tv.setText("     " + opt.getFancyNumber());

				final OnOptionSelectedListener listener = new OnOptionSelectedListener() {
					@Override
					public boolean onOptionSelected(int option) {
						// Here option is the interval value passed from opt.getInterval(), not a
						// list index.
						mCalendarItem.getAppointmentDetails().setRecurrenceInterval(option);
						displayRecurrenceInterval();
						return true;
					}
				};

				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click applies the interval, broadcasts the edit and closes the list in
						// that order.
						listener.onOptionSelected(opt.getInterval());
						broadcastRecurrenceEdit();
						clearAccordionOptions();
					}
				});
				container.addView(tv);
			}
		}
	}

	/**
	 * Displays the currently selected recurrence interval, which is the number
	 * of days, weeks, or months between repetitions of the recurring event.
	 */
	private void displayRecurrenceInterval() {
		int interval = mCalendarItem.getAppointmentDetails().getRecurrenceInterval();
		// An interval of 1 or less reads "every" and 2 reads "every other". Anything larger
		// appends the fancy number, e.g. 3 gives "every" plus the fancy form of 3.
		if (interval <= 1) {
			mInterval.setText(getResources().getString(R.string.label_every));
		} else if (interval == 2) {
			mInterval.setText(getResources().getString(R.string.label_every_other));
		} else {
			mInterval.setText(getResources().getString(R.string.label_every) + " "
					+ StringUtils.getFancyNumber(interval));
		}
	}

	/**
	 * Sets the UI to visibly show recurrence when the repeating event is
	 * checked, and notifies the repeats listeners.
	 */
	private void setRecurrenceVisibility() {
		// Both the edit and the display layouts toggle their recurrence children together.
		int visibility = mRepeats.isChecked() ? View.VISIBLE : View.GONE;
		PredicateLayout recurrenceLayout = (PredicateLayout) findViewById(R.id.recurrence);
		recurrenceLayout.setChildVisibility(visibility);
		PredicateLayout displayRecurrenceLayout = (PredicateLayout) findDisplayViewById(R.id.recurrence);
		displayRecurrenceLayout.setChildVisibility(visibility);

		visibility = mRepeats.isChecked() ? View.GONE : View.VISIBLE;
		mNever.setVisibility(visibility);

		// Listeners hear the box state on every call, including renders from initializeData and
		// onStartDateTimeChanged, not only on user clicks.
		for (OnRepeatsCheckedListener listener : mOnRepeatsListeners) {
			listener.onRepeatsChecked(mRepeats.isChecked());
		}
	}

	private void broadcastRecurrenceEdit() {
		for (OnRecurrenceEditListener listener : mOnRecurrenceEditListeners) {
			listener.onRecurrenceEdit();
		}
	}

	private void displayRecurrenceDates() {
		Date startDate = mCalendarItem.getStartDay();
		// Options depend on the start day, so they are rebuilt on every start change, and each is
		// also given the date.
		mRecurrenceFrequencyOptions = RecurrenceUtils.getRecurrenceFrequencyOptions(startDate);
		for (RecurrenceFrequencyOption opt : mRecurrenceFrequencyOptions) {
			opt.setDate(startDate);
		}
	}

	@Override
	protected void clearAccordionOptions() {
		// Undoes the accent highlight on every styled field before the base class clears the
		// option list.
		int color = getResources().getColor(R.color.link_text);
		mFrequency.setStyledTextColor(color);
		mFrequency.setStyledTypeface(Typeface.DEFAULT);

		mInterval.setStyledTextColor(color);
		mInterval.setStyledTypeface(Typeface.DEFAULT);

		mWeekMonth.setStyledTextColor(color);
		mWeekMonth.setStyledTypeface(Typeface.DEFAULT);

		mDayWeek.setStyledTextColor(color);
		mDayWeek.setStyledTypeface(Typeface.DEFAULT);

		mMonth.setStyledTextColor(color);
		mMonth.setStyledTypeface(Typeface.DEFAULT);

		mMonthDay.setStyledTextColor(color);
		mMonthDay.setStyledTypeface(Typeface.DEFAULT);
		super.clearAccordionOptions();
	}

	/** Set up colors in accordance with branding/cobranding info. */
	@Override
	protected void setupCobrand() {
		super.setupCobrand();

		// Gray styling is applied to the repeats box only when the cobrand setting asks for it.
		if (mUseGrayButtons) {
			ActivityUtils.makeCheckGray(mRepeats);
		}
	}

	/**
	 * Saves "orig" variables so we can reset it later if the user chooses to
	 * cancel.
	 */
	@Override
	protected void onShow(View src) {
		// Snapshots the rule each time the edit opens, so that cancelling restores these values
		// rather than the ones from construction.
		mOrigInterval = mCalendarItem.getAppointmentDetails().getRecurrenceInterval();
		mOrigByDay = mCalendarItem.getAppointmentDetails().getRecurrenceByDay();
		mOrigByMonth = mCalendarItem.getAppointmentDetails().getRecurrenceByMonth();
		mOrigByMonthDay = mCalendarItem.getAppointmentDetails().getRecurrenceByMonthDay();
		mOrigFrequency = mCalendarItem.getAppointmentDetails().getRecurrenceFrequency();
		mOrigRecurs = mCalendarItem.isRecurring();
	}
}
