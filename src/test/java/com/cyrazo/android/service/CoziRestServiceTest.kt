/*
 * Checks list sync in both directions against the rule's test server. Changes made through the
 * shopping list provider stay local until queued work runs, after which they appear in the
 * server's list JSON. An item put straight on the server with an authorized HTTP call reaches the
 * provider after a refresh and triggers an update broadcast. The call helper reuses the app's
 * stored auth token, so the raw requests act as the same account.
 */
package com.cyrazo.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.runQueuedWork
import com.cyrazo.android.data.AccountFacade
import com.cyrazo.android.data.ListProvider
import dagger.hilt.EntryPoints
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The background sync engine: a provider's change waits in the TransactionCache while the
 * CoziRestService worker has no network, reaches the server once it runs, and a change made on the
 * server reaches the provider and its listeners on the next refresh.
 */
@RunWith(RobolectricTestRunner::class)
class CoziRestServiceTest {
    private val app = AppTest.app
    @get:Rule
    val account = SignedInAccount(newProcessAfter = false)
    private val server = account.server
    private val accountId get() = account.accountId

    @Test
    fun offlineListChangeReachesTheServerAndServerChangeReachesTheProvider() {
        val lists = ListProvider.getShoppingListProvider(app)
        val groceries = lists.createNewList("Groceries", null)
        lists.addListItem(groceries, "Milk", 0)
        // No queued work has run yet, so the server still has no lists.
        assertEquals(0, serverLists().length())

        // Running the queued work sends the list and its item, so the first stored list must be
        // the new one.
        AppTest.runQueuedWork()
        val stored = serverLists().getJSONObject(0)
        assertEquals("Groceries", stored.getString("title"))
        assertEquals("Milk", stored.getJSONArray("items").getJSONObject(0).getString("text"))

        // Puts an item under an id chosen by the test, bypassing the app, as a change made
        // elsewhere would.
        call("PUT", "api/ext/1004/$accountId/lists/shopping/${groceries.id}/item/bread-1", JSONObject().put("text", "Bread"))
        val heard = mutableListOf<String>()
        // The receiver is registered before the refresh, so the broadcast the refresh causes is
        // not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                heard += intent.action!!
            }
        }, IntentFilter("com.cyrazo.android.actions.SHOPPING_LISTS_UPDATED"))
        lists.refreshList()
        AppTest.runQueuedWork()

        assertTrue(heard.isNotEmpty())
        // Sorting and then reversing gives a fixed order: "Milk" sorts after "Bread", so the
        // result is Milk then Bread whatever order the provider keeps.
        assertEquals(listOf("Milk", "Bread"), lists.getList(groceries.id).items.map { it.text }.sorted().reversed())
    }

    /** Lets the queued worker runs meet their network constraint, one after another in their chain. */

    private fun serverLists(): JSONArray = JSONArray(call("GET", "api/ext/1004/$accountId/lists/shopping/", null))

    private fun call(method: String, path: String, body: JSONObject?): String {
        // The token comes from the app's auth store through its Hilt entry point, so each request
        // carries the signed-in account's credentials.
        val token = EntryPoints.get(app, AccountFacade.AuthLocalDataSourceEntryPoint::class.java).getAuthLocalSource().getAuthToken()
        val request = Request.Builder().url(server.baseUrl() + path).header("Authorization", "Bearer $token")
            .method(method, body?.toString()?.toRequestBody("application/json".toMediaType())).build()
        // use closes the response once it is read, and !! fails the test if the response has no
        // body.
        return OkHttpClient().newCall(request).execute().use { it.body!!.string() }
    }
}
