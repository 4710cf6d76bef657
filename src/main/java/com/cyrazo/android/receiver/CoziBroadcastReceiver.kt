/*
 * Routes broadcasts to a CoziActivityInterface. If an action matches the broadcastAction of a data
 * type the activity reports from getDataTypes, it goes to dataUpdated with that type. Otherwise a
 * fixed chain of checks maps each known action to one activity callback. The data types are read
 * again on every broadcast, so the activity can change them between deliveries. Actions that match
 * nothing are ignored.
 */
package com.cyrazo.android.receiver

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.cyrazo.data.repository.cache.ResourceState.CoziDataType
import com.cyrazo.data.util.LogUtils

import java.net.HttpURLConnection

/**
 * Forwards incoming data and service broadcast intents to the attached activity,
 * which filters them by the data types it is interested in.
 */
class CoziBroadcastReceiver(private val coziActivity: CoziActivityInterface) : BroadcastReceiver() {

    /**
     * Returns true when any of the given types has a broadcastAction equal to action; a null array
     * yields false.
     */
    private fun hasBroadCastAction(dts: Array<CoziDataType>?, action: String): Boolean {
        dts?.forEach { dt ->
            if (action == dt.broadcastAction) {
                return true
            }
        }
        return false
    }

    /**
     * Compares by identity (===); a null array yields false.
     */
    private fun hasDataType(dts: Array<CoziDataType>?, dt: CoziDataType): Boolean {
        dts?.forEach {
            if (dt === it)
                return true
        }
        return false
    }

    override fun onReceive(context: Context, intent: Intent) {
        val dataTypes = coziActivity.getDataTypes()

        // The action!! throws on a broadcast with no action. A data-type match is checked first,
        // so if the activity tracks CLIENT_CONFIGURATION, setupCobrand is skipped for that action.
        if (hasBroadCastAction(dataTypes, intent.action!!)) {
            var dt: CoziDataType? = null
            // If several types share this action, the last one wins.
            dataTypes?.forEach {
                if (intent.action == it.broadcastAction) {
                    dt = it
                }
            }

            coziActivity.dataUpdated(dt, intent)

        } else if (intent.action == CoziDataType.CLIENT_CONFIGURATION.broadcastAction) {
            coziActivity.setupCobrand()
            coziActivity.dataUpdated(CoziDataType.CLIENT_CONFIGURATION, intent)
        } else if (intent.action == CoziDataType.SUBSCRIPTION.broadcastAction) {
            coziActivity.subscriptionChanged()
        } else if ("com.cyrazo.android.actions.SERVICE_STARTED" == intent.action) {
            coziActivity.setReloading(true)
        } else if ("com.cyrazo.android.actions.SERVICE_STOPPED" == intent.action) {
            coziActivity.setReloading(false)
        } else if ("com.cyrazo.android.actions.LOAD_ERROR" == intent.action) {
            val dataType = intent.getStringExtra("dataType")
            val statusCode = intent.getIntExtra("statusCode", HttpURLConnection.HTTP_BAD_REQUEST)
            // valueOf throws on an unknown name. Errors are passed on only for types the activity
            // tracks, and statusCode defaults to 400 when the extra is absent.
            if (dataType != null && hasDataType(dataTypes, CoziDataType.valueOf(dataType))) {
                coziActivity.loadError(statusCode)
            }
        } else if ("com.cyrazo.android.actions.UPDATE_ERROR" == intent.action) {
            coziActivity.checkForErrors()
        } else if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            coziActivity.updateInAreaNotification()
        } else if (AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED == intent.action) {
            // user has allowed Alarms & reminders
            LogUtils.d(LOG_TAG, "Schedule exact alarm permission granted")
        }
    }

    companion object {
        private const val LOG_TAG = "CoziBroadcastReceiver"
    }
}
