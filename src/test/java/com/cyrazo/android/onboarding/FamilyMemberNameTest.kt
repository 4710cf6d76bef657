/*
 * Exercises the name step's view model on real dispatchers against a local server, signed in as an
 * account holder who has just created the member. Name edits go in through onUpdateEvent.
 * uploadNameIfChanged compares the state with the member's original state and takes a continuation
 * that stands for moving on. The view model's work lands asynchronously, so every check polls its
 * state flow through awaitUntil, which also drains the main looper.
 */
package com.cyrazo.android.onboarding

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.android.onboarding.familymember.name.FamilyMemberNameViewModel
import com.cyrazo.android.onboarding.familymember.name.NameUpdateEvent
import com.cyrazo.data.di.DispatcherModule_ProvidesIoDispatcherFactory
import com.cyrazo.data.di.DispatcherModule_ProvidesMainDispatcherFactory
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.DataGraph
import com.cyrazo.data.repository.DataTestApplication
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Name step of an invited member's onboarding: the changed name is saved on the server
 * before the flow moves on to the colour step; an emptied name only warns.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DataTestApplication::class)
class FamilyMemberNameTest {
    private val context = ApplicationProvider.getApplicationContext<DataTestApplication>()
    /**
     * Started per test instance and pointed at by the app's context, so the repository's calls
     * reach this server; stop() shuts it down after each test.
     */
    private val server = LocalServer.start().also { it.pointApp(context) }

    @After
    fun stop() = server.stop()

    @Test
    fun changedNameIsSavedOnTheServerBeforeTheColourStep() = runBlocking {
        server.createAccount("ann@example.com", "secret1", "The Smiths")
        val graph = DataGraph(context).also { it.signIn(server, "ann@example.com", "secret1") }
        val sam = (graph.familyRepository.createFamilyMember("Sam", "sam@example.com", 3) as BaseResponse.Success).data
        val viewModel = FamilyMemberNameViewModel(
            graph.familyRepository,
            DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(),
            DispatcherModule_ProvidesMainDispatcherFactory.providesMainDispatcher()
        )
        // The state the step opened with, matching the member as created (colour index 3), so only
        // a name that differs from it counts as changed.
        val original = FamilyMemberUIState(name = "Sam", colorIdx = 3, email = "sam@example.com", id = sam.accountPersonId)

        // The name is emptied first, so the upload below is tried with no name at all.
        viewModel.onUpdateEvent(NameUpdateEvent.NameEvent(""))
        awaitUntil { viewModel.nameFlow.value.showNameWarning }
        var wentToColour = false
        viewModel.uploadNameIfChanged(original) { wentToColour = true }
        // The spinner being off as well as the warning being shown is taken as the rejected upload
        // having settled, so the flag is not checked too early.
        awaitUntil { viewModel.nameFlow.value.showNameWarning && !viewModel.nameFlow.value.showSpinner }
        assertEquals(false, wentToColour)

        viewModel.onUpdateEvent(NameUpdateEvent.NameEvent("Samuel"))
        awaitUntil { viewModel.nameFlow.value.name == "Samuel" }
        // Same original state as before, but the held name now differs from it, so the upload goes
        // through and the continuation sets the flag.
        viewModel.uploadNameIfChanged(original) { wentToColour = true }
        awaitUntil { wentToColour }

        // Read back through the repository after the continuation ran, so the check is on the
        // stored member with the same person id, not on the view model's state.
        val members = (graph.familyRepository.getFamilyMembers() as BaseResponse.Success).data
        assertTrue(members.any { it.accountPersonId == sam.accountPersonId && it.name == "Samuel" })
    }

    /**
     * Up to 200 rounds of idling the main looper and sleeping 25 ms, about 5 seconds, before
     * failing with an AssertionError. The condition is checked after each idle, so work posted to
     * the main thread is seen first.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not met")
    }
}
