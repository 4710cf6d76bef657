package com.cyrazo.android.smartadd

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.work.workDataOf

import com.cyrazo.android.activity.CoziBaseActivity
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.service.CoziRestService
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType

class SmartAddInput : CoziBaseActivity() {
    private var mSmartAddLauncher: ActivityResultLauncher<Intent>? = null

    private val LOG_TAG = SmartAddInput::class.simpleName ?: "SmartAddInput"
    private var mSelectedCalView: CalendarActivity.SelectedCalViewEnum = CalendarActivity.SelectedCalViewEnum.AGENDA_VIEW

    override fun getDataTypes(): Array<CoziDataType> {
        return arrayOf(CoziDataType.SMART_ADD)
    }

    override fun dataUpdated(dataType: CoziDataType, intent: Intent) {
        // Only results carrying a "smartAddOutput" extra open the confirmation screen; updates
        // without it are ignored.
        val output = intent.getStringExtra("smartAddOutput")
        output?.let {
            val intent = Intent(this, SmartAddConfirmation::class.java)
            intent.putExtra("smartAddOutput", it)
            intent.putExtra("mSelectedCalView", mSelectedCalView.ordinal)
            // The launcher is registered in onCreate, so a data update that arrives before that is
            // dropped silently.
            mSmartAddLauncher?.launch(intent)
        }
    }

    override fun checkForErrors() {
    }

    override fun updateErrorDialogDismissed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The launcher must be registered during onCreate, before the activity is started, for the
        // activity result API to accept it.
        mSmartAddLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) { result ->
               /*
                * Pass a successful result from SmartAddConfirmation back to the caller and close.
                * Any other result (e.g. RESULT_CANCELED when the user backs out of the
                * confirmation screen) leaves this screen open.
                */
            if (result.resultCode == Activity.RESULT_OK) {
                setResult(result.resultCode, result.data)
                finish()
            }
        }

        // The calendar view arrives as an ordinal and falls back to 0 when the extra is missing;
        // it is forwarded unchanged to the confirmation screen.
        mSelectedCalView = CalendarActivity.SelectedCalViewEnum.getFromOrdinal(intent.getIntExtra("mSelectedCalView", 0))

        val person = AccountPersonProvider.getInstance(this)
        val clientConfigurationProvider = ClientConfigurationProvider.getInstance(this)

        setContent {
            val txtValue = remember {
                mutableStateOf("")
            }
            MainComposable(
                txtValue,
                { ->
                    super.onBackPressed()
                },
                {
                    processInput(txtValue.value)
                },
                clientConfigurationProvider, person)
        }
    }

    private fun processInput(txtValue: String) {
        // Empty input starts no work; otherwise the text is sent to the background worker with the
        // smart add action, and the result comes back through dataUpdated.
        if (txtValue.isNotEmpty()) {
            CoziRestService.startServiceWorker(this,
                workDataOf(
                    Pair("Action", CoziDataType.SMART_ADD.updateAction),
                    Pair("smartAddInput", txtValue)
                )
            )
        }
    }
}
