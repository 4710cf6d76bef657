/*
 * Renders a month grid date picker inside a caller-supplied view group, either embedded or in a
 * popup window, and reports picked dates to the MiniCalDatePicker host. The constructor inflates
 * the layout, picks which bottom bar to show and labels the weekday headings. The day cells are
 * filled only by setMonth or setMonthWithStartOfMonth, which the longer constructors call at once.
 * Each fill rewires the title, arrow and day listeners; day clicks, title clicks and, by default,
 * arrow clicks call setActiveDate on the host, and a popup is dismissed after a pick.
 */
package com.cyrazo.android.home.calendar.view;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.purchase.upsell.regular.UpsellActivity;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.FontSizeAccessibility;
import com.cyrazo.android.widget.CoziPopupWindow;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.util.DateFormats;
import com.cyrazo.data.util.DateUtils;

import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.Locale;

public class MiniCalendar {

  private ImageButton mLeftButton;
  private ImageButton mRightButton;

  private MiniCalDatePicker mActivity;
  private ViewGroup mContentView;
  private CoziPopupWindow minicalPopupWindow;

  /**
   * First day of the month currently drawn; day cells get their dates as offsets from it, and the
   * arrows step from it.
   */
  private Date mMonthBegin;

  /**
   * Day to highlight as pressed, used only when it falls in the displayed month; null means no
   * highlight.
   */
  private Date mActiveDay = null;
  private TableLayout mTable;

  /**
   * Cell last drawn as the active day, re-enabled before a day click hands the new date to the
   * host.
   */
  private TextView mActiveDayTextView = null;

  /**
   * When true the arrows ask the host to change its active date; when false they only redraw this
   * calendar's month.
   */
  private boolean mNextPrevNavigatesActivity = true;

  private View mBottomArea;
  private FontSizeAccessibility fontSizeAccessibility;//fixes the font size on the minical based on the accessibility level

  /**
   * When this feature is granted, days more than 29 days ahead stay clickable and the bottom bar
   * without the upgrade button is used.
   */
  private boolean suppress30DayTeaser;

  /**
   * Leaves the grid unfilled and mMonthBegin null; the title, arrow and day listeners are attached
   * only by setMonthWithStartOfMonth, so callers of this form must call setMonth before the
   * calendar responds.
   */
  public MiniCalendar(MiniCalDatePicker activity, ViewGroup parentView, CoziPopupWindow popupWindow) {
    mActivity = activity;
    mContentView = parentView;
    minicalPopupWindow = popupWindow;
    ClientConfigurationProvider configurationProvider = ClientConfigurationProvider.getInstance(activity.getActivity());
    suppress30DayTeaser = configurationProvider.canAccessFeature(ClientConfiguration.Feature.Suppress30DayTeaser);
    fontSizeAccessibility = new FontSizeAccessibility(activity.getActivity());

    mActivity.getActivity().getLayoutInflater().inflate(R.layout.minical_content, mContentView, true);
    mTable = mContentView.findViewById(R.id.minical);

    View bottomAreaWithGold = mContentView.findViewById(R.id.minical_bottom_with_gold);
    View bottomAreaWithoutGold = mContentView.findViewById(R.id.minical_bottom_without_gold);
    // Only one of the two bottom layouts is made visible and kept as mBottomArea, which the button
    // lookups below and each month fill rely on.
    if (suppress30DayTeaser) {
      if (bottomAreaWithoutGold != null) {
        bottomAreaWithoutGold.setVisibility(View.VISIBLE);
        bottomAreaWithGold.setVisibility(View.GONE);
        mBottomArea = bottomAreaWithoutGold;
      }

    } else {
      if (bottomAreaWithGold != null) {
        bottomAreaWithGold.setVisibility(View.VISIBLE);
        bottomAreaWithoutGold.setVisibility(View.GONE);
        mBottomArea = bottomAreaWithGold;
      }
    }

    mLeftButton = mContentView.findViewById(R.id.left_arrow_btn);
    mRightButton = mContentView.findViewById(R.id.right_arrow_btn);

    if (mActivity != null && mActivity.getActivity() != null) {
      mLeftButton.setContentDescription(mActivity.getActivity().getString(R.string.previous_arrow_btn));
      mRightButton.setContentDescription(mActivity.getActivity().getString(R.string.next_arrow_btn));
    }

    setupDayHeadings();

    Button bottomButton = mBottomArea.findViewById(R.id.minical_bottom_button);
    Button goldButton = mBottomArea.findViewById(R.id.minical_gold_button);
    if (bottomButton != null) {
      if (ClientConfigurationProvider.getInstance(mActivity.getActivity()).useGrayAccentColor()) {
        ActivityUtils.makeButtonGray(bottomButton);
      }
      bottomButton.setOnClickListener(new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
          bottomButtonClicked();
        }
      });
      // In a popup the button becomes the jump back to the current month, handled by
      // bottomButtonClicked; without a popup the whole bottom bar is hidden.
      if (minicalPopupWindow != null) {
        bottomButton.setText(mActivity.getActivity().getString(R.string.button_today_minical));
      } else {
        mBottomArea.setVisibility(View.GONE);
      }
      fontSizeAccessibility.fixCalendarTextSize(bottomButton, FontSizeAccessibility.DefaultSizeSP.TODAY_LABEL);
      fontSizeAccessibility.changeTextSize(FontSizeAccessibility.DefaultSizeSP.TODAY_LABEL);
    }
    if (goldButton != null) {
      if (!suppress30DayTeaser) {
        // Opens the upsell screen for the same feature that, when granted, lifts the 29-day click
        // limit in initializeDate.
        goldButton.setOnClickListener(view -> {
          UpsellActivity.Companion.launchUpsell(mActivity.getActivity(), ClientConfiguration.Feature.Suppress30DayTeaser);
        });
        if (minicalPopupWindow != null) {
          SpannableString content = new SpannableString(mActivity.getActivity().getString(R.string.gold_label));
          content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
          goldButton.setText(content);
        } else {
          mBottomArea.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Stores the active day before filling the grid so that setMonthWithStartOfMonth can already
   * mark it.
   */
  public MiniCalendar(MiniCalDatePicker activity, ViewGroup parentView, CoziPopupWindow popupWindow, Date currentMonth,
                      Date activeDay) {
    this(activity, parentView, popupWindow);
    mActiveDay = activeDay;
    setMonth(currentMonth);
  }

  public MiniCalendar(MiniCalDatePicker activity, ViewGroup parentView, CoziPopupWindow popupWindow, Date currentMonth) {
    this(activity, parentView, popupWindow);
    setMonth(currentMonth);
  }

  public Date getCurrentMonthStart() {
    return mMonthBegin;
  }

  public void setNextPrevNavigatesActivity(boolean nextPrevNavigatesActivity) {
    mNextPrevNavigatesActivity = nextPrevNavigatesActivity;
  }

  /**
   * Acts only in a popup, where it redraws the current month locally without telling the host; the
   * fill then hides the bottom bar because the current month is showing.
   */
  private void bottomButtonClicked() {
    if (minicalPopupWindow != null) {
      setMonth(DateUtils.truncateToMonth(DateUtils.getToday()));
    }
  }

  //This function takes the day heading names and adjust the size and capitalizes the name
  private void setupDayHeadings() {
    // getShortWeekdays is indexed by the Calendar day constants, so slot 0 is unused and index 1
    // is Sunday; heading column i takes weekdays[i + 1], putting Sunday first.
    String[] weekdays = (new DateFormatSymbols()).getShortWeekdays();
    TableRow dayHeadingsRow = mTable.findViewById(R.id.mini_cal_day_headings);
    for (int i = 0; i < dayHeadingsRow.getChildCount(); ++i) {
      TextView day = (TextView) dayHeadingsRow.getChildAt(i);
      day.setText(weekdays[i + 1].toUpperCase(Locale.US));
      fontSizeAccessibility.fixCalendarTextSize(day, FontSizeAccessibility.DefaultSizeSP.DAY_HEADING);//Adjust the font size of day heading
    }
    fontSizeAccessibility.changeTextSize(FontSizeAccessibility.DefaultSizeSP.DAY_HEADING);
  }

  public void setActiveRange(Date active, Date dateRight) {

  }


  /**
   * Redraws only when changingTheMonth is true; otherwise the new highlight appears at the next
   * fill.
   */
  public void setActiveDay(Date activeDay, boolean changingTheMonth) {
    mActiveDay = activeDay;
    if (changingTheMonth) {
      setMonth(activeDay);
    }
  }

  /**
   * Accepts any date in the month and truncates it to the first, so the grid logic always starts
   * from a month start.
   */
  public void setMonth(Date month) {
    fontSizeAccessibility.changeTextSize(FontSizeAccessibility.DefaultSizeSP.NUMBER_OF_DAY);
    setMonthWithStartOfMonth(DateUtils.truncateToMonth(month));
  }

  /**
   * Expects the first day of a month; the comparisons below use equals against truncated dates, so
   * any other date would match neither today's month nor the active month.
   */
  public void setMonthWithStartOfMonth(Date monthStart) {
    mMonthBegin = monthStart;

    Date now = DateUtils.getToday();
    Date currentMonth = DateUtils.truncateToMonth(now);
    Date previousMonth = DateUtils.getDatePlusMonths(mMonthBegin, -1);

    boolean thisIsTheCurrentMonth = monthStart.equals(currentMonth);

    int today = DateUtils.getDayOfMonth(now);

    int activeDay = -1;
    boolean thisIsTheActiveMonth = false;
    if (mActiveDay != null) {
      activeDay = DateUtils.getDayOfMonth(mActiveDay);
      thisIsTheActiveMonth = monthStart.equals(DateUtils.truncateToMonth(mActiveDay));
    }
    int daysInCurrentMonth = DateUtils.getDaysInMonth(monthStart);
    int daysInPreviousMonth = DateUtils.getDaysInMonth(previousMonth);

    // offset (in days) from the first of the month back to the start of its week
    int dayOfWeek = DateUtils.getDayOfWeek(monthStart);
    // Example: if the 1st falls on day of week 4, marker starts at -3, so the first three cells
    // show 28, 29 and 30 of a 30-day previous month and the fourth shows 1.
    int marker = -(dayOfWeek - 1);

    boolean monthEnded = false;
    ClientConfigurationProvider configurationProvider = ClientConfigurationProvider.getInstance(mActivity.getActivity());

    // Rows before index 2 are left to the layout; a later row is hidden only when an earlier row
    // already reached a next-month cell.
    for (int rowIndex = 2; rowIndex < mTable.getChildCount(); rowIndex++) {
      TableRow row = (TableRow) mTable.getChildAt(rowIndex);
      row.setVisibility(monthEnded ? View.GONE : View.VISIBLE);
      for (int colIndex = 0; colIndex < row.getChildCount(); colIndex++) {
        boolean today2 = false;
        boolean activeDay2 = false;
        boolean currentMonth2 = false;
        TextView day = (TextView) row.getChildAt(colIndex);
        ActivityUtils.setMinicalBackgroundHighlight(mActivity.getActivity(), configurationProvider, day);
        // marker is the cell's offset in days from mMonthBegin and dayNumber its 1-based day in
        // the displayed month; the branches map it to a previous-month date, a next-month date
        // (marker 31 in a 31-day month gives 32 - 31 = 1) or the day itself.
        int dayNumber = marker + 1;
        int date;
        if (marker < 0) {
          date = daysInPreviousMonth + dayNumber;
        } else if (marker >= daysInCurrentMonth) {
          date = dayNumber - daysInCurrentMonth;
          // Once a next-month cell is drawn, every following row is set GONE at its start, so the
          // grid shrinks to the weeks the month spans.
          monthEnded = true;
        } else {
          currentMonth2 = true;
          if (thisIsTheCurrentMonth && dayNumber == today) {
            today2 = true;
          }
          if (thisIsTheActiveMonth && dayNumber == activeDay) {
            activeDay2 = true;

          }
          date = dayNumber;
        }

        // Passes marker rather than dayNumber so initializeDate can add it to mMonthBegin to get
        // the cell's real Date.
        initializeDate(day, date, marker, today2, activeDay2, currentMonth2);
        marker = dayNumber;
      }
    }

    TextView monthTitleTextView = mContentView.findViewById(R.id.month);

    // The title shows the year only when the month lies outside the current year.
    if (DateUtils.isCurrentYear(monthStart)) {
      monthTitleTextView.setText(DateFormats.monthOnlyOutputFormatToString(monthStart));
    } else {
      monthTitleTextView.setText(DateFormats.monthYearOutputFormatToString(monthStart));
    }
    // Tapping the title makes the first of the displayed month the host's active date.
    monthTitleTextView.setOnClickListener(new TextView.OnClickListener() {
      @Override
      public void onClick(View v) {
        mActivity.setActiveDate(mMonthBegin);
        if (minicalPopupWindow != null) {
          minicalPopupWindow.delayedDismiss();
        }
      }
    });
    View left = mContentView.findViewById(R.id.left_arrow_btn);
    ActivityUtils.setBackgroundHighlight(configurationProvider, left);
    // Handles D-pad center and Enter only on key release and consumes them; other keys and the
    // key-down event fall through to default handling.
    left.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((KeyEvent.KEYCODE_DPAD_CENTER == keyCode) || (KeyEvent.KEYCODE_ENTER == keyCode)) {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            leftArrowAction();
            return true;
          }
        }
        return false;
      }
    });

    mLeftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        leftArrowAction();
      }
    });

    View rightView = mContentView.findViewById(R.id.right_arrow_btn);
    ActivityUtils.setBackgroundHighlight(configurationProvider, rightView);
    rightView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((KeyEvent.KEYCODE_DPAD_CENTER == keyCode) || (KeyEvent.KEYCODE_ENTER == keyCode)) {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            rightArrowAction();
            return true;
          }
        }
        return false;
      }
    });

    mRightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rightArrowAction();
      }

    });

    // In a popup, the bottom bar with the today button is hidden while the current month is
    // already displayed.
    if (minicalPopupWindow != null && mBottomArea != null) {
      if (thisIsTheCurrentMonth) {
        mBottomArea.setVisibility(View.GONE);
      } else {
        mBottomArea.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Steps back one month from mMonthBegin and either hands that date to the host or redraws this
   * calendar itself, as set by setNextPrevNavigatesActivity.
   */
  private void leftArrowAction() {
    Date previousMonth = DateUtils.getDatePlusMonths(mMonthBegin, -1);
    if (mNextPrevNavigatesActivity) {
      mActivity.setActiveDate(previousMonth);
    } else {
      setMonth(previousMonth);
    }
  }

  private void rightArrowAction() {
    Date nextMonth = DateUtils.getDatePlusMonths(mMonthBegin, +1);
    if (mNextPrevNavigatesActivity) {
      mActivity.setActiveDate(nextMonth);
    } else {
      setMonth(nextMonth);
    }
  }

  /**
   * dateCounter is the offset from mMonthBegin, used for both the spoken description and the date
   * a click selects; date is only the number shown.
   */
  private void initializeDate(final TextView day, int date, final int dateCounter, boolean today, boolean activeDay, boolean currentMonth) {
    day.setText(String.valueOf(date));

    final Date daySelected = DateUtils.getDatePlusDays(mMonthBegin, dateCounter);

    int i = DateUtils.getDayOfWeek(daySelected);
    String dayofweek = DateUtils.WEEKDAYS_LONG[i - 1];
    String month = DateUtils.MONTHS_LONG[DateUtils.getMonth(daySelected)];

    // The spoken text lists weekday, day number and month; the active cell gets the pressed-state
    // string prepended.
    String contentDescription = dayofweek + "," + date + "," + month;

    String contentDescription_active = mActivity.getActivity().getResources().getString(R.string.pressed_button_state) + dayofweek + "," + date + "," + month;

    if (activeDay) {
      mActiveDayTextView = day;
      day.setPressed(true);
      day.setContentDescription(contentDescription_active);
    } else {
      day.setPressed(false);
      day.setContentDescription(contentDescription);
    }

    // Today takes the accent color, other days of the displayed month dark gray and days of
    // adjacent months the other-month color; the cutoff check below can override this.
    if (today) {
      day.setTextColor(ClientConfigurationProvider.getInstance(mActivity.getActivity()).getAccentColor());
    } else {
      if (currentMonth) {
        day.setTextColor(mActivity.getActivity().getResources().getColor(R.color.cozi_dark_gray_text_v2));
      } else {
        day.setTextColor(mActivity.getActivity().getResources().getColor(R.color.text_minical_othermonth));
      }
    }

    // The cutoff is today plus 29 days: viewed on the 1st, the 30th stays selectable while the
    // 31st is greyed and made unclickable unless the feature is granted.
    Date futureActiveDate = DateUtils.getDatePlusDays(DateUtils.getToday(), 29);
    if (daySelected.after(futureActiveDate) && !suppress30DayTeaser) {//After the date range
      day.setClickable(false);
      day.setTextColor(mActivity.getActivity().getResources().getColor(R.color.text_minical_othermonth));
    } else {
      final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Re-enables the previously active cell before the host is told the new date.
          if (mActiveDayTextView != null) {
            mActiveDayTextView.setEnabled(true);
          }

          mActivity.setActiveDate(daySelected);

          if (minicalPopupWindow != null) {
            minicalPopupWindow.delayedDismiss();
          }
        }
      };
      day.setOnClickListener(listener);
    }
    fontSizeAccessibility.fixCalendarTextSize(day, FontSizeAccessibility.DefaultSizeSP.NUMBER_OF_DAY);//Adjust the font size of the day number
  }

  /**
   * Host contract: receives picked dates and supplies the activity used for inflation, resources
   * and configuration.
   */
  public interface MiniCalDatePicker {
    void setActiveDate(Date newDate);

    CoziBaseActivity getActivity();
  }
}
