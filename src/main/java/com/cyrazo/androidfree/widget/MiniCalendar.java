/*
 * Draws a one-month calendar grid into a caller's container and reports picked dates to a
 * MiniCalDatePicker. The constructor inflates minical_content, fills weekday headings and wires
 * the bottom button, but day cells, month title and arrows are only filled when a month is set,
 * which the longer constructors do right away. Clicking a day or the title calls setActiveDate and
 * asks the popup, if one was given, to delayedDismiss. The arrows either ask the picker to move or
 * redraw locally, per mNextPrevNavigatesActivity. mMonthBegin, set by each layout, is the base
 * every cell's date offset is added to.
 */
package com.cyrazo.androidfree.widget;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.DateUtils;

import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.Locale;

public class MiniCalendar {
    private MiniCalDatePicker mActivity;
    /**
     * Day drawn as selected; it must be set before a layout to show, since setActiveDay without
     * alsoSetMonth does not redraw.
     */
    private Date mActiveDay = null;
    /**
     * Cell currently disabled to mark the selected day, re-enabled when any day is clicked.
     */
    private TextView mActiveDayTextView = null;
    private TableLayout mTable;
    private View mBottomArea;
    private CoziPopupWindow minicalPopupWindow;
    private Date mMonthBegin;
    private ViewGroup mContentView;
    /**
     * True: arrows call setActiveDate with the adjacent month; false: they only redraw this grid.
     */
    private boolean mNextPrevNavigatesActivity = true;

    public interface MiniCalDatePicker {
        void setActiveDate(Date date);
        CoziBaseActivity getActivity();
    }

    /**
     * Leaves mMonthBegin null, so getCurrentMonthStart returns null and no cells are drawn until a
     * month is set.
     */
    public MiniCalendar(MiniCalDatePicker activity, ViewGroup contentView, CoziPopupWindow popupWindow) {
        mActivity = activity;
        mContentView = contentView;
        minicalPopupWindow = popupWindow;

        LayoutInflater inflater = mActivity.getActivity().getLayoutInflater();
        inflater.inflate(R.layout.minical_content, mContentView, true);

        mTable = (TableLayout)mContentView.findViewById(R.id.minical);
        mBottomArea = mContentView.findViewById(R.id.minical_bottom);

        setupDayHeadings();
        Button bottomButton = (Button)mContentView.findViewById(R.id.minical_bottom_button);
        if (bottomButton != null) {
            if (ClientConfigurationProvider.getInstance(mActivity.getActivity()).useGrayAccentColor()) {
                ActivityUtils.makeButtonGray(bottomButton);
            }
            bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomButtonClicked();
                }
            });
            // With a popup the bottom button reads as a today button; without one the bottom area
            // is hidden here, and later layouts leave it alone.
            if (minicalPopupWindow != null) {
                bottomButton.setText(mActivity.getActivity().getString(R.string.button_today_minical));
            } else {
                /* If there's no popupwindow attached, generally not a popup minical, remove the today button */
                mBottomArea.setVisibility(View.GONE);
            }
        }
    }

    public MiniCalendar(MiniCalDatePicker activity, ViewGroup contentView,
                        CoziPopupWindow popupWindow, Date monthToShow) {
        this(activity, contentView, popupWindow);
        setMonth(monthToShow);
    }
    
    public MiniCalendar(MiniCalDatePicker activity, ViewGroup contentView,
            CoziPopupWindow popupWindow, Date monthToShow, Date activeDay) {
        this(activity, contentView, popupWindow);
        // Set before setMonth so the first layout already marks this day.
        mActiveDay = activeDay;
        setMonth(monthToShow);
	}

	public Date getCurrentMonthStart() {
        return mMonthBegin;
    }

    public void setNextPrevNavigatesActivity(boolean nextPrevNavigatesActivity) {
        mNextPrevNavigatesActivity = nextPrevNavigatesActivity;
    }

    private void bottomButtonClicked() {
        // Jumps to the first of today's month; that layout then hides the bottom area because the
        // current month is shown.
        if (minicalPopupWindow != null) {
            setMonth(DateUtils.truncateToMonth(DateUtils.getToday()));
        }
    }

    private void setupDayHeadings() {
        // getShortWeekdays is indexed by Calendar day constants with index 0 unused, so column i
        // takes titles[i + 1] and the headings start on Sunday; the day grid must start its weeks
        // on the same day, since its offset comes from DateUtils.getDayOfWeek minus 1. Names use
        // the default locale and are upper-cased with US rules.
        String[] titles = new DateFormatSymbols().getShortWeekdays();

        TableRow tr = (TableRow)mTable.findViewById(R.id.mini_cal_day_headings);
        for (int i = 0; i < tr.getChildCount(); i++) {
            TextView tv = (TextView)tr.getChildAt(i);
            tv.setText(titles[i + 1].toUpperCase(Locale.US));
        }
    }

    public void setActiveDay(Date day, boolean alsoSetMonth) {
        mActiveDay = day;
        if (alsoSetMonth) {
            setMonth(day);
        }
    }

    public void setMonth(Date date) {
        Date displayMonth = DateUtils.truncateToMonth(date);
        setMonthWithStartOfMonth(displayMonth);
    }

    public void setMonthWithStartOfMonth(Date displayMonth) {
        // Expects the first day of a month; setMonth truncates any date to that before calling
        // here.
        mMonthBegin = displayMonth;

        Date today = DateUtils.getToday();
        Date todayMonth = DateUtils.truncateToMonth(today);

        Date priorMonth = DateUtils.getDatePlusMonths(mMonthBegin, -1);

        boolean showingCurrentMonth = displayMonth.equals(todayMonth);
        int currentDayOfMonth = DateUtils.getDayOfMonth(today);
        // -1 never matches a day, so no cell is selected when mActiveDay is null.
        int selectedDayOfMonth = -1;
        boolean showingSelectedDayMonth = false;
        if (mActiveDay != null) {
            selectedDayOfMonth = DateUtils.getDayOfMonth(mActiveDay);
            showingSelectedDayMonth = displayMonth.equals(DateUtils.truncateToMonth(mActiveDay));
        }

        int daysInMonth = DateUtils.getDaysInMonth(displayMonth);
        int daysInPriorMonth = DateUtils.getDaysInMonth(priorMonth);
        
        int dayOfWeek = DateUtils.getDayOfWeek(displayMonth) - 1;
        // Offset in days from mMonthBegin of the grid's first cell; it rises by one per cell
        // across rows. Example: if getDayOfWeek gives 4, the first cell is at -3, so with a 30-day
        // prior month the row starts 28, 29, 30, then 1 at offset 0.
        int monthStartOffset = -dayOfWeek;
        
        ClientConfigurationProvider ccp = ClientConfigurationProvider.getInstance(mActivity.getActivity());
        
        //the first two rows of the table layout are headings, so skip them
        boolean finishedLayout = false;
        for (int i = 2; i < mTable.getChildCount(); i++) {
            TableRow tr = (TableRow)mTable.getChildAt(i);
            // Visibility is decided before the row's cells, so the row where the first next-month
            // cell falls is still shown, even if all its cells are next-month days; only later
            // rows are hidden.
            tr.setVisibility(finishedLayout ? View.GONE : View.VISIBLE);
            for (int j = 0; j < tr.getChildCount(); j++) {
                TextView tv = (TextView)tr.getChildAt(j);
                ActivityUtils.setMinicalBackgroundHighlight(mActivity.getActivity(), ccp, tv);

                boolean isToday = false;
                boolean isSelected = false;
                boolean isDisplayMonth = false;
                
                //the offset day (one-based, days in view) is the day of month in the current displayed month
                //when the offset becomes > days in month, we catch that problem below
                int offsetDay = monthStartOffset + 1;
                
                if (monthStartOffset < 0) {
                    //we're showing a day in the prior month
                    offsetDay += daysInPriorMonth;
                } else if (monthStartOffset >= daysInMonth) {
                    //we're showing a day in the subsequent month
                    finishedLayout = true;
                    // Example: in a 31-day month, offset 31 gives offsetDay 32 - 31 = 1.
                    offsetDay -= daysInMonth;
                }
                else {
                    //this cell is a date in the displayed month
                    isDisplayMonth = true;
                    isToday = (showingCurrentMonth && offsetDay == currentDayOfMonth);
                    isSelected = (showingSelectedDayMonth && offsetDay == selectedDayOfMonth);
                }
                
                // The raw offset, not the shown day number, goes to the click handler, so clicking
                // a prior- or next-month cell selects that date in the adjacent month.
                initializeDate(tv, offsetDay, monthStartOffset, isToday, isSelected, isDisplayMonth);
                monthStartOffset++;
            }
        }

        TextView monthView = (TextView)mContentView.findViewById(R.id.month);
        // The year is shown only when the month is not in the current year.
        if (DateUtils.isCurrentYear(displayMonth)) {
            monthView.setText(DateFormats.monthOnlyOutputFormatToString(displayMonth));
        } else {
            monthView.setText(DateFormats.monthYearOutputFormatToString(displayMonth));
        }
        // A title click selects the first of the shown month; this and the arrow listeners are set
        // again on every layout, replacing the previous ones.
        monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.setActiveDate(mMonthBegin);
                if (minicalPopupWindow != null) {
                    minicalPopupWindow.delayedDismiss();
                }
                AnalyticsUtils.trackEvent(mActivity.getActivity(), "Cal Minical Nav");
            }
        });

        View leftArrowBtn = mContentView.findViewById(R.id.left_arrow_btn);
        ActivityUtils.setBackgroundHighlight(ccp, leftArrowBtn);
        // ENTER or DPAD_CENTER acts on key up and consumes it; key down and other keys return
        // false and pass on. The key listener sits on the _btn view while clicks go to the inner
        // arrow view.
        leftArrowBtn.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
	            if ( KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode ) {
	            	if (event.getAction() == KeyEvent.ACTION_UP) {
	            		leftArrowAction();
	            		return true;
	            	}
	            }
	            return false;
			}
		});
        mContentView.findViewById(R.id.left_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	leftArrowAction();
            }
        });

        View rightArrowBtn = mContentView.findViewById(R.id.right_arrow_btn);
        ActivityUtils.setBackgroundHighlight(ccp, rightArrowBtn);
        rightArrowBtn.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
	            if ( KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode ) {
	            	if (event.getAction() == KeyEvent.ACTION_UP) {
	            		rightArrowAction();
	            		return true;
	            	}
	            }
	            return false;
			}
		});        
        mContentView.findViewById(R.id.right_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	rightArrowAction();
            }
        });

        // The bottom (today) area shows only in popups, and only when the shown month differs from
        // today's month.
        if (minicalPopupWindow != null && mBottomArea != null) {
            if (showingCurrentMonth) {
                mBottomArea.setVisibility(View.GONE);
            } else {
                mBottomArea.setVisibility(View.VISIBLE);
            }
        }
    }

    private void leftArrowAction() {
    	Date prevMonth = DateUtils.getDatePlusMonths(mMonthBegin, -1);
        // Navigates from mMonthBegin, so the shown month, not the active day, decides the target.
        if (mNextPrevNavigatesActivity) {
            mActivity.setActiveDate(prevMonth);
        }
        else {
            setMonth(prevMonth);
        }    	
    }
    
    private void rightArrowAction() {
    	Date nextMonth = DateUtils.getDatePlusMonths(mMonthBegin, 1);
        if (mNextPrevNavigatesActivity) {
            mActivity.setActiveDate(nextMonth);
        }
        else {
            setMonth(nextMonth);
        }    	
    }

    /**
     * Each call resets the enabled state, so only the selected day's cell stays disabled after a
     * layout.
     */
    private void initializeDate(TextView tv, int day, final int offset, boolean isToday, boolean isSelected, boolean isDisplayMonth) {
        tv.setText(String.valueOf(day));
        if (isSelected) {
            mActiveDayTextView = tv;
            tv.setEnabled(false);
        } else {
            tv.setEnabled(true);
        }

        // Today uses the configured accent color, other display-month days dark gray, and
        // adjacent-month days the other-month color.
        if (isToday) {
        	ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(mActivity.getActivity());
            tv.setTextColor(clientConfigProvider.getAccentColor());
        } else if (isDisplayMonth) {
            tv.setTextColor(mActivity.getActivity().getResources().getColor(R.color.cozi_dark_gray_text_v2));
        } else {
            tv.setTextColor(mActivity.getActivity().getResources().getColor(R.color.text_minical_othermonth));
        }

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActiveDayTextView != null) {
                    mActiveDayTextView.setEnabled(true);
                }
                // Example: with mMonthBegin the 1st, offset -3 yields three days before the 1st
                // and offset 0 the 1st itself.
                Date dateSelected = DateUtils.getDatePlusDays(mMonthBegin, offset);
                mActivity.setActiveDate(dateSelected);
                if (minicalPopupWindow != null) {
                    minicalPopupWindow.delayedDismiss();
                }

                AnalyticsUtils.trackEvent(mActivity.getActivity(), "Cal Minical Nav");
            }
        });
    }

	public void setActiveRange(Date from, Date to) {
	}
}
