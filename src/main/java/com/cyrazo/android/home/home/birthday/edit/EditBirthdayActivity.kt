/*
 * Reads the optional entity from the intent into EditBirthdayViewModel and shows
 * EditBirthdayScreen over its state. While started, it watches two view model flows: dates whose
 * cached birthdays must be rebuilt, and a saved flag that ends the activity with a result.
 * getIntent is the matching way in, adding the entity only when one is given.
 */
package com.cyrazo.android.home.home.birthday.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.cyrazo.android.compose.ui.theme.AppTheme
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.data.model.calendar.CalendarEventEntity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * Adds a birthday, or edits the one passed as CALENDAR_EVENT_ENTITY. A save returns RESULT_OK with
 * the saved entity and BIRTHDAY_CREATED; the legacy calendar cache is refreshed for its date.
 */
@AndroidEntryPoint
class EditBirthdayActivity : Hilt_EditBirthdayActivity() {
    private val viewModel: EditBirthdayViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and up use the typed lookup; older versions use the untyped one. With no extra
        // the entity is null, and the view model gets null.
        val entity: CalendarEventEntity? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_CALENDAR_EVENT_ENTITY, CalendarEventEntity::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(EXTRA_CALENDAR_EVENT_ENTITY)
        }
        viewModel.setupView(entity)

        lifecycleScope.launch {
            // Collection restarts on every start and is cancelled on stop, so no result is acted
            // on while the activity is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The inner launch is needed because collect suspends until its flow ends; without
                // it the changesSaved collector below would never start.
                launch {
                    viewModel.updateLegacyData.collect { date ->
                        CalendarProvider.getInstance(this@EditBirthdayActivity).cleanUpAndRefreshBirthdays(this@EditBirthdayActivity, date)
                    }
                }
                // False values are ignored; only a true save ends the activity.
                viewModel.changesSaved.collect { saved ->
                    if (saved) {
                        finishWithResult()
                    }
                }
            }
        }

        setContent {
            AppTheme {
                // onClose finishes without setting a result, so the caller sees RESULT_CANCELED.
                EditBirthdayScreen(
                    state = viewModel.state.collectAsStateWithLifecycle().value,
                    navigatorUIState = viewModel.navigateUIState,
                    navEvent = viewModel::navEventsHandler,
                    onClose = { finish() },
                    event = viewModel::eventsHandler
                )
            }
        }
    }

    private fun finishWithResult() {
        val data = Intent()
        data.putExtra(EXTRA_CALENDAR_EVENT_ENTITY, viewModel.editedEventEntity)
        data.putExtra(EXTRA_BIRTHDAY_CREATED, viewModel.isNewBirthday)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    companion object {
        const val EXTRA_CALENDAR_EVENT_ENTITY = "CALENDAR_EVENT_ENTITY"
        const val EXTRA_BIRTHDAY_CREATED = "BIRTHDAY_CREATED"

        fun getIntent(context: Context, entity: CalendarEventEntity?): Intent {
            val intent = Intent(context, EditBirthdayActivity::class.java)
            entity?.let { intent.putExtra(EXTRA_CALENDAR_EVENT_ENTITY, it) }
            return intent
        }
    }
}
