/*
 * Base of the Compose-driven onboarding tests. Each test class gets an empty compose rule, which
 * picks up whatever activity the test launches, and a server started per instance and stopped
 * after each test. node() keeps advancing the main looper and draining queued work until its
 * matcher finds something, then returns the first match. button() builds its matcher on top of
 * node().
 */
package com.cyrazo.android.onboarding

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.printToString
import com.cyrazo.android.AppTest
import com.cyrazo.android.runQueuedWork
import org.junit.After
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the onboarding flow's tests share: the server replacement and finding the flow's nodes as they show. */
abstract class OnboardingFlow {
    @get:Rule
    val compose = createEmptyComposeRule()
    protected val server = AppTest.start()

    @After
    fun stop() = server.stop()

    /** The button showing or described by [label] (buttons described by a label keep no click action in their semantics). */
    protected fun button(label: String) = node(hasContentDescription(label) or (hasText(label) and hasClickAction()))

    /** The one node [matcher] finds, once it shows (the flow animates between its steps). */
    protected fun node(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        try {
            // the flow's animations run on the main looper's clock
            compose.waitUntil(20_000) {
                // Each round moves the main looper's clock on by 100 ms, so animations and delayed
                // posts make progress between checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                AppTest.runQueuedWork()
                compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: Throwable) {
            // On a timeout the whole semantics tree goes into the failure, so the log shows what
            // was on screen instead of the node.
            throw AssertionError("no node ${matcher.description} in\n" + compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE), e)
        }
        // With several matches the first is taken; callers narrow the matcher or pick onLast
        // themselves.
        return compose.onAllNodes(matcher)[0]
    }
}
