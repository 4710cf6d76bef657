/*
 * Runs the account holder's member sheet view model against a local server, with analytics going
 * to an object that drops every event. The sheet is opened on the empty slot past the existing
 * members. Saving it unnamed must only warn and create no one, and saving it named must end in a
 * create save type and a new member. The view model's work completes on other threads, so
 * awaitUntil polls its modal state while draining the main looper.
 */
package com.cyrazo.android.onboarding

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cyrazo.android.onboarding.accountholder.shared.state.SaveType
import com.cyrazo.android.onboarding.accountholder.sheet.FamilyMemberViewModel
import com.cyrazo.data.analytics.OnboardingAnalyticsImpl
import com.cyrazo.data.analytics.SegmentAnalytics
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
 * Family step of the account holder's onboarding: the member sheet creates the new member
 * on the server and reports it by name; a member without a name only warns.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DataTestApplication::class)
class FamilyMemberSheetTest {
    private val context = ApplicationProvider.getApplicationContext<DataTestApplication>()
    private val server = LocalServer.start().also { it.pointApp(context) }
    /**
     * Every call is ignored: the test checks the stored members and the sheet's state, not the
     * events sent.
     */
    private val segment = object : SegmentAnalytics {
        override fun identifyUser(accountPersonId: String, email: String) = Unit
        override fun trackEvent(eventName: String, keys: Array<String>, values: Array<out Any>) = Unit
        override fun reset() = Unit
    }

    @After
    fun stop() = server.stop()

    @Test
    fun newMemberIsCreatedOnTheServerAndReportedByName() = runBlocking {
        server.createAccount("ann@example.com", "secret1", "The Smiths")
        val graph = DataGraph(context).also { it.signIn(server, "ann@example.com", "secret1") }
        // The member count before the sheet opens, which is also the index of the empty slot
        // opened below.
        val before = (graph.familyRepository.getFamilyMembers() as BaseResponse.Success).data
        val viewModel = FamilyMemberViewModel(
            OnboardingAnalyticsImpl(segment),
            graph.familyRepository,
            // one thread: the sheet's calls run in the order they are made, as a user's taps do
            DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher().limitedParallelism(1),
            DispatcherModule_ProvidesMainDispatcherFactory.providesMainDispatcher()
        )

        // Each family list from the cache replaces the whole sheet state, so the sheet is opened once
        // the first list is in (a member of it opens as added).
        awaitUntil {
            // Called inside the wait on purpose: until the first family list arrives nothing it
            // opens lasts, so the call is repeated until index 0 opens as an existing member.
            viewModel.setMember(familyMemberIdx = 0, colorsCount = 9)
            viewModel.modalStateFlow.value.familyMember?.added == true
        }
        // An index equal to the member count is one past the last member, so the sheet opens a
        // new, unsaved member. With two members, index 2 opens it.
        viewModel.setMember(familyMemberIdx = before.size, colorsCount = 9)
        awaitUntil { viewModel.modalStateFlow.value.familyMember?.added == false }
        // Saved with no name yet: this must only raise the warning.
        viewModel.saveMember()
        awaitUntil { viewModel.modalStateFlow.value.showNameWarning }
        // read from the cache: a fetch from the server would rewrite it and so close the sheet
        assertEquals(before.size, graph.familyRepository.fetchFamilyMembers().size)

        // With a name set, the second save goes through and the sheet reports the create under
        // that name.
        viewModel.updateName("Sam")
        awaitUntil { viewModel.modalStateFlow.value.familyMember?.name == "Sam" }
        viewModel.saveMember()
        awaitUntil { viewModel.modalStateFlow.value.saveType == SaveType.Create("Sam") }

        // Read through the repository only after the save type is reported, so the new member must
        // already be stored by then.
        val after = (graph.familyRepository.getFamilyMembers() as BaseResponse.Success).data
        assertTrue(after.any { it.name == "Sam" })
    }

    /**
     * Twice the rounds of the name test, 400 of 25 ms, about 10 seconds, before failing with an
     * AssertionError.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not met")
    }
}
