package com.cyrazo.android.compose

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.work.Data
import com.cyrazo.android.activity.CoziBaseActivity
import com.cyrazo.android.activity.ViewCalendarItemList
import com.cyrazo.data.repository.cache.ResourceState
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.service.CoziRestService

/**
 * Text entry for smart add. The parsed result arrives asynchronously through dataUpdated and opens
 * the confirmation screen.
 */
class SmartAddInput: CoziBaseActivity() {
    private val LOG_TAG = SmartAddInput::class.simpleName ?: "SmartAddInput"
    private var mSmartAddLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * This defaults to the week view until onCreate reads the caller's extra. It is passed on so
     * later screens keep the same view.
     */
    private var mSelectedCalView: ViewCalendarItemList.SelectedCalViewEnum = ViewCalendarItemList.SelectedCalViewEnum.WEEK_CAL_VIEW

    override fun getDataTypes(): Array<ResourceState.CoziDataType> {
        return arrayOf(ResourceState.CoziDataType.SMART_ADD)
    }

    /**
     * Updates without a smartAddOutput extra are ignored, so nothing opens until a parsed result
     * arrives.
     */
    override fun dataUpdated(dataType: ResourceState.CoziDataType, intent: Intent) {
        val smartAddOutput = intent.getStringExtra("smartAddOutput")
        if (smartAddOutput != null) {
            val smartAddIntent = Intent(this, SmartAddConfirmation::class.java)
            smartAddIntent.putExtra("smartAddOutput", smartAddOutput)
            smartAddIntent.putExtra("mSelectedCalView", mSelectedCalView.ordinal)
            mSmartAddLauncher?.launch(smartAddIntent)
        }
    }

    override fun checkForErrors() {
    }

    override fun updateErrorDialogDismissed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An OK result from confirmation or edit finishes this screen as well and hands the same
        // data back to its caller.
        this.mSmartAddLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                setResult(result.resultCode, result.data)
                finish()
            }
        }
        this.mSelectedCalView = ViewCalendarItemList.SelectedCalViewEnum.getFromOrdinal(intent.getIntExtra("mSelectedCalView", 0))
        val activityInstance = this
        val accountProvider = AccountPersonProvider.getInstance(activityInstance)
        val clientConfigurationProvider = ClientConfigurationProvider.getInstance(activityInstance)
        setContent {
            val mInputTxt = remember { mutableStateOf("") }
            MainComposable(txtValue = mInputTxt,
                backFunc = {super.onBackPressed() },
                sendFunc = { processInput(mInputTxt.value) },
                clientConfigurationProvider = clientConfigurationProvider,
                accountPersonProvider= accountProvider)
        }
    }

    fun processInput(txtValue : String) {
        // Empty input sends no request. Whitespace-only text is not checked and is still sent.
        if (txtValue.length > 0) {
            val builder = Data.Builder()
            builder.putString("Action", ResourceState.CoziDataType.SMART_ADD.getUpdateAction())
            builder.putString("smartAddInput", txtValue)
            CoziRestService.startServiceWorker(this, builder.build(), true)
        }
    }

}
