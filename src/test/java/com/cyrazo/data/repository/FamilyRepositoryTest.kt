/*
 * Before every test, a fresh LocalServer, account and DataGraph are set up, and the test then
 * calls FamilyRepository as the app would. One test adds a member and reads the family back, both
 * as a list and by single lookup. The other expires the server's access tokens and expects the
 * next call to succeed and leave a new token stored.
 */
package com.cyrazo.data.repository

import androidx.test.core.app.ApplicationProvider
import com.cyrazo.data.model.shared.BaseResponse
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The family's members through FamilyRepository, on the server the app's domain setting points at. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DataTestApplication::class)
class FamilyRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<DataTestApplication>()
    private val server = LocalServer.start().also { it.pointApp(context) }
    private lateinit var accountId: String
    private lateinit var graph: DataGraph

    @Before
    fun signIn() {
        accountId = server.createAccount("ann@example.com", "secret1", "The Smiths")
        graph = DataGraph(context).also { it.signIn(server, "ann@example.com", "secret1") }
    }

    @After
    fun stop() = server.stop()

    @Test
    fun addedMemberIsReadBackFromTheServerAndTheCache() = runBlocking {
        val created = graph.familyRepository.createFamilyMember("Sam", "sam@example.com", 3)
        assertTrue(created is BaseResponse.Success)
        val sam = (created as BaseResponse.Success).data
        // The person id comes from the server's reply and must not be empty.
        assertNotEquals("", sam.accountPersonId)

        val members = (graph.familyRepository.getFamilyMembers() as BaseResponse.Success).data
        // The account's own person, named after the family at sign-up, comes first, followed by
        // the new member.
        assertEquals(listOf("The Smiths", "Sam"), members.map { it.name })
        assertEquals(3, members.single { it.accountPersonId == sam.accountPersonId }.colorIndex)
        // A lookup by the server-assigned id returns the e-mail address given at creation.
        assertEquals("sam@example.com", graph.familyRepository.findFamilyMember(sam.accountPersonId)?.email)
    }

    @Test
    fun expiredAccessTokenIsRenewedAndTheCallRepeated() = runBlocking {
        val oldToken = graph.authLocalDataSource.getAuthToken()
        // Only the access tokens are expired, so the refresh token stored at sign-in is still
        // there for the repository to renew with.
        server.expireAccessTokens(accountId)

        val members = graph.familyRepository.getFamilyMembers()

        assertTrue(members is BaseResponse.Success)
        // A different stored token shows the renewal was saved for later calls.
        assertNotEquals(oldToken, graph.authLocalDataSource.getAuthToken())
    }
}
