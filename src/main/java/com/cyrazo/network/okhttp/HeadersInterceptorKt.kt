/*
 * Header names and the preference file and key for the device id; renaming the storage pair makes
 * installs generate a new id.
 */
@file:JvmName("HeadersInterceptorKt")

package com.cyrazo.network.okhttp

internal const val USER_AGENT = "User-Agent"

internal const val API_KEY = "X-COZI-APIKEY"

internal const val X_COZI_DEVICE_ID = "X-COZI-DEVICE-ID"

internal const val DEVICE_ID_FILE_NAME = "DeviceNotifications"

internal const val DEVICE_ID_KEY = "DEVICE_NOTIFICATIONS_DEVICE_ID"
