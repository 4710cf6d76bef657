/*
 * Renders the calendar home-screen widget as an agenda built from RemoteViews. updateAppWidget
 * chooses one of three states. Without credentials or provider info it shows a sign-in view. If
 * the feature is unavailable it shows a locked view. Otherwise it walks forward day by day from
 * today, adding a header row per day and one row per upcoming item. Layout choices depend on the
 * widget's minimum width, which getCellsForSize turns into a cell count that both getDayTitle and
 * getRemoteViews use. The constructor adds the broadcasts that should redraw the widget to the
 * inherited mUpdateActions collection.
 */
package com.cyrazo.android.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.home.calendar.EditCalendarItemActivity;
import com.cyrazo.android.home.calendar.enums.CalendarActivityResultType;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.PendingIntentUtil;
import com.cyrazo.android.util.extension.CalendarItemViewExtensionKt;
import com.cyrazo.data.model.AppointmentDetails;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.util.DateUtils;
import com.cyrazo.data.util.LogUtils;

import java.util.Date;
import java.util.List;

public class CalendarWidgetProvider extends CoziAppWidgetProvider {

    /**
     * Lists the actions after which this widget is redrawn: appointment changes, widget option
     * (size) changes, and clock or date changes that shift what "today" is.
     */
    public CalendarWidgetProvider() {
        mUpdateActions.add("com.cyrazo.android.actions.APPOINTMENT_UPDATED");
        mUpdateActions.add(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED);
        mUpdateActions.add(Intent.ACTION_TIME_CHANGED);
        mUpdateActions.add(Intent.ACTION_DATE_CHANGED);
    }

    private static final String LOG_TAG = "CalendarWidgetProvider";

    @Override
    protected void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        LogUtils.d(context, LOG_TAG, "updateAppWidget appWidgetId=" + appWidgetId);

        final ClientConfigurationProvider clientConfigProvider = ClientConfigurationProvider.getInstance(context);

        RemoteViews views =  null;
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        // Missing credentials, or a widget id the manager no longer knows about, both fall back to
        // the sign-in view.
        if (ActivityUtils.ACCOUNT_FACADE.getCredentials(context) == null || info == null) {
            views = cobrandSignIn(context);
        } else if (!ClientConfigurationProvider.getInstance(context).canAccessFeature(ClientConfiguration.Feature.CalendarWidget)) {
            views = goldLock(context);
        } else {
            String packageName = context.getPackageName();
            views = new RemoteViews(packageName, R.layout.calendar_widget);
            doCobrand(clientConfigProvider, views, R.id.title_bar);
            // Records a clear of the appointments container so the rows added below are its only
            // children.
            views.removeAllViews(R.id.appointments);


            Intent calIntent = new Intent(context, CalendarActivity.class);
            calIntent.putExtra("ExtraCreationContext", "Widget");
            // Tapping anywhere in the list area opens the full calendar, and the extra marks the
            // widget as the entry point.
            views.setOnClickPendingIntent(R.id.appointments, PendingIntentUtil.getActivityImmutablePendingIntent(context, 0, calIntent));

            // The walk starts at today's date. It gives up on empty days only once it has passed
            // 180 days ahead.
            Date today = DateUtils.getUncachedToday();
            Date lastDay = DateUtils.getDatePlusDays(today, 180);

            Intent calItemIntent = new Intent(context, EditCalendarItemActivity.class);
            calItemIntent.putExtra("mSelectedCalView", CalendarActivity.SelectedCalViewEnum.AGENDA_VIEW.ordinal());
            // The add button opens the item editor in agenda view, using the created-item result
            // type's ordinal as the request code.
            views.setOnClickPendingIntent(R.id.add, PendingIntentUtil.getActivityImmutablePendingIntent(context, CalendarActivityResultType.CREATED_CALENDAR_ITEM.ordinal(), calItemIntent));



            // count tracks item rows added, not days. The cap of 15 is only tested between days,
            // so a day's qualifying items are always added in full: 14 rows shown plus a 5-item
            // day gives 19, and then the loop stops.
            int count = 0;
            int max = 15;
            while ( count < max ) {

                // Get today and move forward until we hit a date with upcoming appointments or we hit the max configured date
                List<CalendarItem> items = CalendarProvider.getInstance(context)
                        .getDay(today, CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API, false)
                        .getCalendarItems();

                // Day not loaded yet: show the loading row.
                if (items == null) {
                    // A null list means the day's data is not available yet. A loading row is
                    // appended after any days already rendered, the widget is published, and the
                    // walk stops.
                    RemoteViews viewsLoad = new RemoteViews(context.getPackageName(), R.layout.widget_day_row);
                    viewsLoad.setTextViewText(R.id.title, context.getText(R.string.message_loading));
                    doCobrand(clientConfigProvider, viewsLoad, R.id.title);
                    views.addView(R.id.appointments, viewsLoad);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                    return;
                }

                // An empty day past lastDay ends the walk with a no-more-appointments row. Days
                // that do have items are still shown beyond that horizon.
                if (items.isEmpty() && today.after(lastDay)) {
                    RemoteViews viewsLoad = new RemoteViews(context.getPackageName(), R.layout.widget_day_row);
                    viewsLoad.setTextViewText(R.id.title, context.getText(R.string.message_no_more_appts));
                    doCobrand(clientConfigProvider, viewsLoad, R.id.title);
                    views.addView(R.id.appointments, viewsLoad);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                    return;
                }

                // Empty days inside the horizon are skipped without touching count.
                if (items.isEmpty()) {
                    today = DateUtils.getDatePlusDays(today, 1);
                    continue;
                }

                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                // The minimum width option, which AppWidgetManager reports in dp, drives both the
                // header format and the row layout.
                int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

                // The day header is added with the first visible item, so a day whose items have
                // all ended gets no header at all.
                boolean needsHeader = true;
                for (CalendarItem item : items) {
                    // Keeps all-day items, to-dos and timed items that have not ended yet. Timed
                    // items that have already ended are dropped.
                    if (item.isAllDay() || item.getEndDateTime().getTime() >= System.currentTimeMillis() || item.isTodo()) {
                        if (needsHeader) {
                            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_day_row);
                            row.setTextViewText(R.id.title, getDayTitle(today, width));
                            row.setInt(R.id.title, "setBackgroundColor",
                                    ClientConfigurationProvider.getInstance(context).getHeaderColor());
                            views.addView(R.id.appointments, row);
                            needsHeader = false;

                        }

                        ++count;

                        boolean is24Hour = DateFormat.is24HourFormat(context);
                        RemoteViews row = getRemoteViews(context, width);
                        row.setTextViewText(R.id.subject, item.description);
                        row.setViewVisibility(R.id.subject, View.VISIBLE);
                        // Routine items use the plain subject and all others the bold one. The
                        // unused variant is hidden so only one shows.
                        if (item.isRoutine()) {
                            row.setTextViewText(R.id.subject, item.description);
                            row.setViewVisibility(R.id.subject, View.VISIBLE);
                            row.setViewVisibility(R.id.subject_bold, View.GONE);
                        } else {
                            row.setTextViewText(R.id.subject_bold, item.description);
                            row.setViewVisibility(R.id.subject_bold, View.VISIBLE);
                            row.setViewVisibility(R.id.subject, View.GONE);
                        }
                        AppointmentDetails appointmentDetails = item.getAppointmentDetails();
                        // The location is added in parentheses only when details exist and the
                        // location is non-empty.
                        if (appointmentDetails != null) {
                            String location = appointmentDetails.mDetails.location;
                            if (location != null && !location.isEmpty()) {
                                row.setTextViewText(R.id.where, "(" + location + ")");
                            }
                        }

                        // Both times are formatted relative to the day being walked, not the
                        // current day.
                        String time = CalendarItemViewExtensionKt.getStartTimeDisplay(item, context.getResources(), today, is24Hour, true);
                        String time2 = item.getEndTimeDisplay(today, is24Hour, true);
                        // A missing start time becomes two spaces. A missing end time shows the
                        // start alone; otherwise the row shows "start-end".
                        if (time == null) {
                            time = "  ";
                        }
                        if (time2 == null) {
                            row.setTextViewText(R.id.time, time);
                        } else {
                            row.setTextViewText(R.id.time, time + "-" + time2);
                        }

                        // set attendee dot rows, each dot offset by 12dp in pixels
                        int padding = (int) ((context.getResources().getDisplayMetrics().density * 12.0f) + 0.5f);
                        // col counts the dots placed. With density 2.0, padding is 24 px, so the
                        // three dots start at 0, 24 and 48 px.
                        int col = 0;
                        AccountPersonProvider accountPersonProvider = AccountPersonProvider.getInstance(context);
                        for (HouseholdMember attendee : item.getAttendeeSet(accountPersonProvider.getAllHouseholdMember(),
                                accountPersonProvider.getMembers(false), true)) {
                            RemoteViews dotImage = new RemoteViews(context.getPackageName(), R.layout.attendee_dot);
                            // Each dot is drawn into a fresh 16x16 bitmap in the attendee's color
                            // index. If drawing fails, the error is logged and the dot row is
                            // still added without an image.
                            try {
                                // create a bitmap that we can write the dot image to
                                Bitmap mBmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                                int color = attendee.getColorIndex();
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
                                Canvas canvas = new Canvas(mBmp);
                                ActivityUtils.AttendeeDot dot = new ActivityUtils.AttendeeDot(context, color, params);
                                dot.draw(canvas);
                                dotImage.setBitmap(R.id.dot, "setImageBitmap", mBmp);
                                dotImage.setBitmap(R.id.dot, "setImageBitmap", mBmp);
                            } catch (Exception e) {
                                LogUtils.e(context, LOG_TAG, e.getLocalizedMessage(), e);
                            }

                            dotImage.setViewPadding(R.id.dot_frame, (col * padding), 0, 0, 0);

                            // Up to three attendees get a dot. Once col reaches 3 it is not
                            // advanced, and each further attendee adds the ellipsis row at the
                            // third dot's offset, (col - 1) * padding.
                            if (col <= 2) {
                                col++;
                                row.addView(R.id.attendees, dotImage);
                            } else if (col == 3) {
                                // place an ellipsis
                                RemoteViews dotsImage = new RemoteViews(context.getPackageName(), R.layout.more_dot);
                                dotsImage.setViewPadding(R.id.dots_frame, ((col - 1) * padding), 0, 0, 0);
                                row.addView(R.id.attendees, dotsImage);
                            }
                        }

                        views.addView(R.id.appointments, row);
                    }
                }
                // The day advances only after all its items are rendered, so the next pass reads
                // the following day.
                today = DateUtils.getDatePlusDays(today, 1);
            }
        }

        // Reached when the loop ends at the 15-item cap, and for the sign-in and locked views.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Widths above 3 cells get full weekday and month names, plus " (Today)" when date equals what
     * getUncachedToday returns. Narrower widgets get the abbreviated form.
     */
    protected CharSequence getDayTitle(Date date, int widthPixels) {
        int nCells = getCellsForSize(widthPixels);
        if (nCells > 3) {
            String dayName = DateFormat.format("EEEE MMMM d", date).toString();

            if (DateUtils.getUncachedToday().equals(date)) {
                dayName += " (Today)";
            }
            return dayName;
        }
        return DateFormat.format("E MMM d", date).toString();
    }

    /**
     * Uses the compact row below 4 cells, the same threshold as getDayTitle, so short headers and
     * compact rows appear together.
     */
    private RemoteViews getRemoteViews(Context context, int widthPixels) {
        if (getCellsForSize(widthPixels) < 4) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_appointment_row_small);
        }
        return new RemoteViews(context.getPackageName(), R.layout.widget_appointment_row);
    }

    /**
     * Finds the smallest n >= 2 with 70n - 30 >= width and returns n - 1. Width 250 stops at n = 4
     * and gives 3; width 251 gives 4; any width up to 110 gives 1.
     */
    private static int getCellsForSize(int width) {
        int n = 2;
        while (70 * n - 30 < width) {
            ++n;
        }
        return n - 1;
    }
}
