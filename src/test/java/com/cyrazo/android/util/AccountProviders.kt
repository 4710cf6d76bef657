package com.cyrazo.android.util

import com.cyrazo.android.AppTest
import com.cyrazo.android.data.AccountInfoProvider
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.EULocationStatusProvider
import com.cyrazo.android.newProcess

/**
 * AppTest.newProcess, and also drops the account's providers (subscriptions, account, members, EU
 * location) and the feedback client, which keep an earlier test's account and server otherwise.
 */
fun AppTest.newProcessWithAccountProviders() {
    newProcess()
    listOf(com.cyrazo.android.data.SubscriptionProvider::class.java, AccountInfoProvider::class.java,
        AccountPersonProvider::class.java, EULocationStatusProvider::class.java)
        .forEach { it.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null) }
    RetrofitRestApi::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}
