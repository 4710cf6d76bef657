/*
 * Hosts the chores screen as a Compose view inside a fragment and connects two view models to
 * ChoreScreen. onCreate prepares the list view model with the intro-seen preferences, weekday
 * initial letters and account persons before any view exists. onCreateView collects both view
 * models' UI state with lifecycle awareness and passes their event handlers down. When the edit
 * view model reports saved changes, the list view model shows the edit message and reloads.
 */
package com.cyrazo.android.home.lists.chore

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrazo.android.R
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.home.lists.chore.list.ChoreScreen
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ChoreFragment : Hilt_ChoreFragment() {

    /**
     * Both view models are scoped to this fragment by viewModels(), so they outlive configuration
     * changes but not the fragment.
     */
    private val viewModel: ChoresViewModel by viewModels()
    private val editChoreViewModel: EditChoreViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPreferences = requireContext().getSharedPreferences(
            CoziPreferenceKey.CHORES_INTRO_SEEN.preferenceFileName.fileName,
            Context.MODE_PRIVATE
        )
        viewModel.showIntroScreen(sharedPreferences)
        viewModel.setup(
            resources.getStringArray(R.array.days_of_week_initial_letter),
            AccountPersonProvider.getInstance(requireContext()).accountPersons
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                val choresState by viewModel.choresUIStateFlow.collectAsStateWithLifecycle()
                val editChoreState by editChoreViewModel.editChoreUIStateFlow.collectAsStateWithLifecycle()
                // This value keys the effect below, so the effect runs again only when it differs
                // from the previous composition.
                val changesSaved = editChoreViewModel.changesSaved

                LaunchedEffect(changesSaved) {
                    if (editChoreViewModel.changesSaved) {
                        editChoreViewModel.messageToShow?.let { viewModel.showMessage(it) }
                        viewModel.refreshData()
                        // Resetting the flag changes the key again; if that restarts the effect,
                        // the guard above makes the new run do nothing.
                        editChoreViewModel.changesSaved = false
                    }
                }

                ChoreScreen(
                    choresUIState = choresState,
                    onChoreUIEvent = viewModel::eventsHandler,
                    editChoreUIState = editChoreState,
                    editChoreEvent = editChoreViewModel::onEditEvent
                )
            }
        }
    }
}
