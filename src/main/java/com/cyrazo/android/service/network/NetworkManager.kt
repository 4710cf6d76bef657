/*
 * Declares a single connectivity check that implementations answer with a Boolean.
 */
package com.cyrazo.android.service.network

interface NetworkManager {

    fun isConnected(): Boolean
}
