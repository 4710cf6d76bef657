/*
 * Renders ConfirmationViewModel's state in Compose. The fragment's whole view is a ComposeView
 * whose content collects confirmationFlow and passes each value to ConfirmationDialog. The
 * dialog's exit callback removes this fragment through the parent fragment manager.
 */
package com.cyrazo.android.home.calendar.confirmation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrazo.android.home.calendar.confirmation.views.ConfirmationDialog
import dagger.hilt.android.AndroidEntryPoint

/**
 * The review sheet of the coming month's events, shown over the calendar after onboarding.
 * Closing it removes the fragment.
 */
@AndroidEntryPoint
class ConfirmationFragment : Hilt_ConfirmationFragment() {
    /**
     * Scoped to this fragment. The factory comes from the Hilt base, which has already injected on
     * attach by the time the view is created.
     */
    private val viewModel: ConfirmationViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // Collects only while the lifecycle is at least STARTED, and each new value
                // recomposes the dialog.
                val uiState by viewModel.confirmationFlow.collectAsStateWithLifecycle()
                // The remove is committed, not executed at once, so the fragment stays until the
                // manager runs its pending transactions.
                ConfirmationDialog(uiState = uiState, exitDialog = {
                    parentFragmentManager.beginTransaction().remove(this@ConfirmationFragment).commit()
                })
            }
        }
    }

    companion object {
        const val TAG = "ConfirmationFragment"
    }
}
