/*
 * Checks that showRetryError puts an error into the state holding the message resource, its
 * arguments and a callable retry action. It also checks that the error clears itself after one
 * second of main-looper time while the content stays.
 */
package com.cyrazo.android.compose.components.base

import android.app.Application
import com.cyrazo.android.R
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoziBaseViewModelTest {

    @Test
    fun retryErrorCarriesMessageAndRetryThenClearsAfterOneSecond() {
        val state = MutableStateFlow(CoziBaseState<Unit>(content = Unit))
        var retries = 0
        // showRetryError is an extension declared inside the view model, so it is reached through
        // `with`.
        with(CoziBaseViewModel()) {
            state.showRetryError(R.string.header_error, arrayOf("x"), { retries++ })
        }

        val error = state.value.error!!
        assertEquals(R.string.header_error, error.errorMessageRes)
        assertEquals(listOf<Any>("x"), error.errorMessageArgs.toList())
        error.retryAction()
        assertEquals(1, retries)

        // 999 ms keep the error and the next 1 ms clears it, which pins the delay at exactly 1000
        // ms.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS)
        assertNotNull(state.value.error)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertNull(state.value.error)
        assertEquals(Unit, state.value.content)
    }
}
