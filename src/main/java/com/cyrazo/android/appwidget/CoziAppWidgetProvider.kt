/*
 * Base for home-screen widget providers: subclasses draw each widget in updateAppWidget, and this
 * class decides when to redraw and supplies shared views. A broadcast whose action is listed in
 * mUpdateActions triggers onUpdate, which redraws every widget instance of the concrete subclass.
 * Helpers build a locked view that opens the upsell screen and a sign-in view that opens the
 * calendar, and doCobrand tints a view with the configured title bar colour. onDisabled cancels
 * the refresh alarm held in nextUpdate, if there is one.
 */
package com.cyrazo.android.appwidget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.cyrazo.android.R
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.purchase.upsell.regular.UpsellActivity
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.android.util.PendingIntentUtil
import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.util.DateUtils
import com.cyrazo.data.util.LogUtils
import java.util.LinkedList

abstract class CoziAppWidgetProvider : AppWidgetProvider() {

    /**
     * Alarm for the next scheduled refresh; onDisabled cancels it through AlarmManager and clears
     * it when the last widget of this provider is removed.
     */
    private var nextUpdate: PendingIntent? = null

    // Intent actions that trigger a refresh of all widgets of this provider
    @JvmField
    protected var mUpdateActions: LinkedList<String> = LinkedList()

    /**
     * Called once for each widget id by onUpdate; implementations build that widget's RemoteViews
     * and push them through appWidgetManager.
     */
    protected abstract fun updateAppWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
    )

    /**
     * Builds a locked view that shows today's weekday and day of month; tapping anywhere in
     * lock_container opens the upsell screen for the CalendarWidget feature.
     */
    protected fun goldLock(context: Context): RemoteViews {
        val lock = RemoteViews(context.packageName, R.layout.widget_lock)

        val today = DateUtils.getUncachedToday()
        lock.setTextViewText(
                R.id.day_of_week,
                DateUtils.getDayOfWeekAsString(today)
        )
        lock.setTextViewText(R.id.day_of_month, DateUtils.getDayOfMonth(today)
                .toString())

        val goldButtonIntent = UpsellActivity.createUpsellIntent(context, ClientConfiguration.Feature.CalendarWidget)
        val goldButtonPendingIntent = PendingIntentUtil.getActivityUpdateCurrentPendingIntent(context, 0, goldButtonIntent)
        lock.setOnClickPendingIntent(R.id.lock_container, goldButtonPendingIntent)
        return lock
    }

    /**
     * Builds the sign-in view with the large sign-in logo; its button opens CalendarActivity
     * through an immutable pending intent.
     */
    protected fun cobrandSignIn(context: Context): RemoteViews {
        val signIn = RemoteViews(context.packageName, R.layout.widget_signin)

        val signInIntent = Intent(
                context,
                CalendarActivity::class.java
        )
        val signInPendingIntent =
            PendingIntentUtil.getActivityImmutablePendingIntent(
                context,
                0,
                signInIntent
            )
        signIn.setOnClickPendingIntent(R.id.button_sign_in, signInPendingIntent)
        signIn.setImageViewResource(R.id.logo_signin, R.drawable.widget_cozi_signin_logo_large)
        return signIn
    }

    override fun onReceive(context: Context, intent: Intent) {
        var updateStuff = false
        // Compares the action with each registered string and stops at the first match.
        for (updateEvent in mUpdateActions) {
            if (updateEvent == intent.action) {
                updateStuff = true
                break
            }
        }
        if (updateStuff) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(
                    ComponentName(
                            context,
                            javaClass
                    )
            )
            onUpdate(context, appWidgetManager, appWidgetIds)
        }
        // Still delegates to the base receiver, so standard widget broadcasts such as update,
        // enable and delete reach their callbacks, even after a custom refresh has run.
        super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        ActivityUtils.setStrictMode(context)
        // The ComponentName built from javaClass names the concrete subclass, so only that
        // provider's widgets are redrawn; the appWidgetIds argument is not used.
        val ids = appWidgetManager.getAppWidgetIds(
                ComponentName(
                        context,
                        javaClass
                )
        )
        for (id in ids) {
            updateAppWidget(context, appWidgetManager, id)
        }
    }

    override fun onEnabled(context: Context) {
        LogUtils.d(context,
                LOG_TAG,
                "onEnabled"
        )
        super.onEnabled(context)
    }

    override fun onDisabled(context: Context) {
        LogUtils.d(context, LOG_TAG, "onDisabled")
        if (nextUpdate != null) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE)
            // getSystemService can return null, so the type check guards the cancel call.
            if (alarmManager is AlarmManager) {
                alarmManager.cancel(nextUpdate!!)
            }
            nextUpdate = null
        }
        super.onDisabled(context)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
    }

    companion object {

        const val EXTRA_WIDGET_ID = "ExtraWidgetId"

        private const val LOG_TAG = "CoziAppWidgetProvider"

        @JvmStatic
        protected fun doCobrand(ccp: ClientConfigurationProvider, view: RemoteViews, viewId: Int) {
            // Calls setBackgroundColor on the remote view by method name, passing the configured
            // title bar colour.
            view.setInt(viewId, "setBackgroundColor", ccp.titleBarColor)
        }

    }
}
