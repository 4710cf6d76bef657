/*
 * Two helpers for tests in this package that wait for activity starts. Both advance the main
 * looper in 600 ms steps and read the next started intent. started() only watches, while
 * followTo() also launches each intermediate activity so chains through the loading screen can
 * move on.
 */
package com.cyrazo.android.settings

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.cyrazo.android.AppTest
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * The next activity the app starts whose class is [className], skipping others it starts on the way;
 * the main looper's clock runs on meanwhile, so starts the app posts with a delay happen too.
 */
internal fun started(className: String): Intent {
    // Ten steps allow up to six seconds of looper time; a step that starts nothing just moves on,
    // and a start of another class is consumed and skipped.
    repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val next = AppTest.nextStarted() ?: return@repeat
        if (next.component?.className == className) return next
    }
    throw AssertionError("$className not started")
}

/**
 * Follows the activities the app starts (the loading screen that fetches the account's data, the
 * screen it hands on to, ...), launching each, until it starts one of class [className]; returns
 * that intent.
 */
internal fun followTo(className: String): Intent {
    repeat(8) {
        var next: Intent? = null
        // The inner loop waits up to ten steps for one start, and the outer loop allows eight
        // hand-offs before giving up.
        repeat(10) {
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
                next = AppTest.nextStarted()
            }
        }
        val intent = next ?: throw AssertionError("$className not started")
        if (intent.component?.className == className) return intent
        // Launching the intermediate activity lets it start the next screen in the chain.
        AppTest.launch<android.app.Activity>(intent)
    }
    throw AssertionError("$className not started")
}
