/*
 * Hands the connectivity check to CoziIOUtils with the application context, so this object holds
 * no activity and can outlive any of them.
 */
package com.cyrazo.android.service.network

import android.content.Context
import com.cyrazo.android.util.CoziIOUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Answers from the device's current connection.
 */
class NetworkManagerImpl @Inject constructor(
    @ApplicationContext private val context: Context
) : NetworkManager {

    override fun isConnected(): Boolean = CoziIOUtils.isConnected(context)
}
