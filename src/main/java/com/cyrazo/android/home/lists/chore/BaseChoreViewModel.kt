/*
 * Shares chore creation with subclasses. It runs the repository call in viewModelScope, so the
 * work is cancelled when the ViewModel is cleared, and routes the result to one of two callbacks.
 */
package com.cyrazo.android.home.lists.chore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.data.model.chores.ChoreEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.chores.ChoresRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

abstract class BaseChoreViewModel(
    private val choresRepository: ChoresRepository,
    private val coroutineDispatcher: CoroutineDispatcher
) : ViewModel() {

    fun createChore(
        chore: ChoreEntity,
        saveForRetryOnError: Boolean,
        onSuccess: (ChoreEntity) -> Unit,
        onError: () -> Unit
    ) {
        // Both callbacks run on coroutineDispatcher, not necessarily the main thread, so callers
        // that touch UI must switch threads themselves.
        viewModelScope.launch(coroutineDispatcher) {
            // saveForRetryOnError is passed as saveOnError. An Error result reaches onError
            // without any detail.
            when (val result = choresRepository.createChore(
                choreEntity = chore,
                saveOnError = saveForRetryOnError
            )) {
                is BaseResponse.Success -> onSuccess.invoke(result.data)
                is BaseResponse.Error -> {
                    onError.invoke()
                }
            }
        }
    }
}
