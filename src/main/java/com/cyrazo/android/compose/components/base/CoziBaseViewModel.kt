/*
 * Gives subclasses extension helpers that update a MutableStateFlow of CoziBaseState by copying
 * its current value, so other fields stay untouched. Showing an error or a message also starts a
 * coroutine on the main dispatcher that clears that field after one second.
 */
package com.cyrazo.android.compose.components.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

open class CoziBaseViewModel : ViewModel() {

    fun <T> MutableStateFlow<CoziBaseState<T>>.showLoading() {
        value = value.copy(showLoading = true)
    }

    fun <T> MutableStateFlow<CoziBaseState<T>>.hideLoading() {
        value = value.copy(showLoading = false)
    }

    /**
     * Each call launches its own timer, so if an error is shown at 0s and another at 0.5s, the
     * first timer clears the second error at 1s.
     */
    private fun <T> MutableStateFlow<CoziBaseState<T>>.cleanError() {
        viewModelScope.launch(Dispatchers.Main) {
            delay(SHOW_MESSAGE_TIME)
            value = value.copy(
                error = null,
            )
        }
    }

    fun <T> MutableStateFlow<CoziBaseState<T>>.showRetryError(
        errorMessageRes: Int,
        errorMessageArgs: Array<Any> = emptyArray(),
        retryAction: () -> Unit
    ) {
        value = value.copy(
            error = CoziErrorState(
                errorMessageRes = errorMessageRes,
                errorMessageArgs = errorMessageArgs,
                retryAction = { retryAction() }
            )
        )
        cleanError()
    }

    private fun <T> MutableStateFlow<CoziBaseState<T>>.cleanMessage() {
        viewModelScope.launch(Dispatchers.Main) {
            delay(SHOW_MESSAGE_TIME)
            value = value.copy(
                message = null,
            )
        }
    }

    fun <T> MutableStateFlow<CoziBaseState<T>>.showMessage(messageResource: Int) {
        value = value.copy(
            message = CoziMessage(
                messageResource
            )
        )
        cleanMessage()
    }

    companion object {
        /**
         * One second, in milliseconds, used by both clearing timers.
         */
        private const val SHOW_MESSAGE_TIME: Long = 1000L
    }
}
