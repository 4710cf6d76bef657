/*
 * Collects free-text input for smart add, sends it to a background worker, and opens a
 * confirmation screen when the parsed result comes back. onCreate registers an activity-result
 * launcher, reads the selected calendar view ordinal from its intent, and sets Compose content
 * that keeps the typed text in remembered state. processInput queues the text through
 * CoziRestService. dataUpdated later receives the output string and forwards it, with the view
 * ordinal, to the confirmation activity. When that activity returns RESULT_OK, its result is
 * passed to this activity's caller and this activity finishes. The composable builds example
 * attendee text from up to two account persons and shows the input field, help text and tips.
 */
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
import android.graphics.Typeface
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziAdd
import com.cyrazo.android.compose.components.buttons.CoziIconButton
import com.cyrazo.android.compose.components.images.CoziBlueArrow
import com.cyrazo.android.compose.components.layouts.CoziBar
import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.compose.components.layouts.CoziPadding
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.layouts.CoziScreen
import com.cyrazo.android.compose.components.layouts.CoziTipRow
import com.cyrazo.android.compose.components.texts.CoziAnnotatedText
import com.cyrazo.android.compose.components.texts.CoziExampleAttendee
import com.cyrazo.android.compose.components.texts.CoziInput
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.texts.CoziTitle
import com.cyrazo.android.compose.ui.theme.AppTheme

class SmartAddInput: CoziBaseActivity() {
    private val LOG_TAG = SmartAddInput::class.simpleName ?: "SmartAddInput"
    /**
     * Stays null until onCreate registers it. dataUpdated uses a safe call, so an update that
     * arrives earlier launches nothing.
     */
    private var mSmartAddLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Defaults to the week view; onCreate replaces it from the intent extra.
     */
    private var mSelectedCalView: ViewCalendarItemList.SelectedCalViewEnum = ViewCalendarItemList.SelectedCalViewEnum.WEEK_CAL_VIEW

    /**
     * SMART_ADD is the only data type this activity reports.
     */
    override fun getDataTypes(): Array<ResourceState.CoziDataType> {
        return arrayOf(ResourceState.CoziDataType.SMART_ADD)
    }

    override fun dataUpdated(dataType: ResourceState.CoziDataType, intent: Intent) {
        // If the update carries no output string, nothing is launched and the user stays on the
        // input screen.
        val smartAddOutput = intent.getStringExtra("smartAddOutput")
        if (smartAddOutput != null) {
            val smartAddIntent = Intent(this, SmartAddConfirmation::class.java)
            smartAddIntent.putExtra("smartAddOutput", smartAddOutput)
            // The view is sent as its ordinal so it fits an int extra, the same form onCreate
            // reads it in.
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
        // Registration happens in onCreate because the Activity Result API requires it before the
        // activity is started. Results other than RESULT_OK are ignored, so cancelling the
        // confirmation returns to the input with the text still there.
        this.mSmartAddLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                setResult(result.resultCode, result.data)
                finish()
            }
        }
        // If the extra is missing, ordinal 0 is used.
        this.mSelectedCalView = ViewCalendarItemList.SelectedCalViewEnum.getFromOrdinal(intent.getIntExtra("mSelectedCalView", 0))
        val activityInstance = this
        val accountProvider = AccountPersonProvider.getInstance(activityInstance)
        val clientConfigurationProvider = ClientConfigurationProvider.getInstance(activityInstance)
        setContent {
            // remember keeps the text across recompositions, but not across a configuration
            // change, because it is not saved to instance state.
            val mInputTxt = remember { mutableStateOf("") }
            MainComposable(txtValue = mInputTxt,
                backFunc = {super.onBackPressed() },
                sendFunc = { processInput(mInputTxt.value) },
                clientConfigurationProvider = clientConfigurationProvider,
                accountPersonProvider= accountProvider)
        }
    }

    /**
     * Empty text is ignored. The check is on length only, so whitespace-only text is still sent.
     */
    fun processInput(txtValue : String) {
        if (txtValue.length > 0) {
            val builder = Data.Builder()
            // The Action key carries the SMART_ADD update action, and the raw text travels under
            // smartAddInput.
            builder.putString("Action", ResourceState.CoziDataType.SMART_ADD.getUpdateAction())
            builder.putString("smartAddInput", txtValue)
            CoziRestService.startServiceWorker(this, builder.build(), true)
        }
    }

}

/**
 * Passes null providers, so the example names use the built-in fallbacks below.
 */
@Composable
fun PreviewSmartAddInput() {
    val txtValue = remember { mutableStateOf("") }
    MainComposable(
        txtValue = txtValue,
        closeClick = {},
        addClick = { },
        clientConfigurationProvider = null,
        accountPersonProvider = null
    )
}

/**
 * Resolves the string resource and passes it to buildAnnotatedString, which makes the whole text
 * bold.
 */
@Composable
private fun buildAnnotatedStringResource(textResid: Int): AnnotatedString {
    return buildAnnotatedString(stringResource(textResid))
}

/**
 * A single SpanStyle given to the constructor covers the entire text, so every character is bold.
 */
private fun buildAnnotatedString(text: String): AnnotatedString {
    return AnnotatedString(
        text,
        SpanStyle(
            fontFamily = FontFamily(Typeface.DEFAULT_BOLD)
        )
    )
}

@Composable
fun MainComposable(
    txtValue: MutableState<String>,
    closeClick: () -> Unit,
    addClick: () -> Unit,
    clientConfigurationProvider: ClientConfigurationProvider?,
    accountPersonProvider: AccountPersonProvider?
) {

    AppTheme {
        CoziScreen {
            var examples = ""
            // A null provider or person list counts as two persons, which keeps two example names
            // in the preview.
            val accountPersonCount = accountPersonProvider?.accountPersons?.size ?: 2
            // The loop runs min(2, count) times: a count of 1 gives one example, 0 gives none, and
            // 5 still gives two.
            for (i in 0 until 2.coerceAtMost(accountPersonCount)) {
                // Demo names are used when no account person name is available
                var displayName = if (i == 0) "Billy" else "Sally"
                // If the list is null, the safe calls yield null and the demo name stays;
                // otherwise i is below the list size, so get is within bounds.
                accountPersonProvider?.accountPersons?.get(i)?.mName?.let {
                    displayName = it
                }
                // Each name is formatted through the attendee resource and appended directly, so
                // any separator must come from the resource text.
                examples += stringResource(
                    R.string.smart_add_input_example_attendee,
                    displayName
                )
            }

            // The same ARGB value colors both the top bar and the input field background.
            val backgroundColor = colorResource(R.color.dark_teal).toArgb()
            CoziBar(
                {
                    CoziIconButton(
                        drawableResId = R.drawable.ic_clear_white_24dp,
                        contentDescriptionResId = R.string.cdesc_close_appointment,
                        colorResId = R.color.white,
                        onClick = closeClick
                    )
                    CoziTitle(
                        modifier = Modifier.weight(1f),
                        titleResId = R.string.smart_add
                    )
                    // The add button receives the current text, so it can react to whether
                    // anything has been typed.
                    CoziAdd(
                        text = txtValue.value,
                        onClick = addClick
                    )
                },
                backgroundColor = backgroundColor
            )
            CoziColumn(
                modifier = Modifier.padding(dimensionResource(R.dimen.smart_add_input_padding))
            ) {
                CoziColumn(
                    modifier = Modifier.padding(
                        top = dimensionResource(R.dimen.smart_add_padding),
                        bottom = dimensionResource(R.dimen.smart_add_padding)
                    )
                ) {
                    // onDone runs the same addClick as the bar button, so finishing on the
                    // keyboard and tapping add behave the same.
                    CoziInput(
                        labelResId = R.string.smart_add_input_label,
                        backgroundColor = backgroundColor,
                        value = txtValue.value,
                        onValueChanged = { update ->
                            txtValue.value = update
                        },
                        onDone = addClick
                    )
                    CoziText(
                        modifier = Modifier.padding(
                            top = dimensionResource(R.dimen.smart_add_input_help_top)
                        ),
                        textResId = R.string.smart_add_input_help,
                        fontSizeResId = R.dimen.smart_add_input_help,
                        colorId = R.color.dark_gray_footnote
                    )
                }
                // The tips panel is a faint-teal rounded box with inner padding.
                CoziColumn(
                    modifier = Modifier
                        .background(
                            colorResource(R.color.faint_teal),
                            shape = RoundedCornerShape(
                                dimensionResource(R.dimen.smart_add_input_tips_radius)
                            )
                        )
                        .padding(dimensionResource(R.dimen.smart_add_input_padding))
                ) {
                    CoziAnnotatedText(
                        value = buildAnnotatedStringResource(R.string.smart_add_input_example),
                        fontSizeResId = R.dimen.smart_add_input_example,
                        colorId = R.color.smart_add_input_example,
                        modifier = Modifier.padding(
                            bottom = dimensionResource(R.dimen.smart_add_input_example_bottom)
                        )
                    )
                    CoziExampleAttendee(
                        stringResource(
                            R.string.smart_add_input_example_event,
                            examples
                        )
                    )
                    // This row places a blue-tinted icon between two inline text pieces.
                    CoziRow {
                        Text(text = "Tap ")
                        Image(
                            painter = painterResource(R.drawable.ic_assignment_24dp),
                            colorFilter = ColorFilter.tint(color = Color.Blue),
                            contentDescription = null
                        )
                        Text(text = " to quickly select an activity")
                    }
                    CoziTipRow(
                        lastRow = false
                    ) {
                        CoziBlueArrow(contentDescriptionResId = R.string.cdesc_smart_add_tips_arrow_1)
                        Text(text = "Include a day and time to schedule the activity.")
                    }
                    CoziTipRow(
                        lastRow = false
                    ) {
                        CoziBlueArrow(contentDescriptionResId = R.string.cdesc_smart_add_tips_arrow_2)
                        Text(text = "Mention requester by name, eg \"remind George to pick up flowers\"" )
                    }
                    CoziTipRow(
                        lastRow = false
                    ) {
                        CoziBlueArrow(contentDescriptionResId = R.string.cdesc_smart_add_tips_arrow_3)
                        // Tip three combines the plain resource text with the bold example
                        // attendees built in the loop above.
                        val builder = AnnotatedString.Builder()
                        builder.append(stringResource(R.string.smart_add_input_tip_3_regular))
                        builder.append(buildAnnotatedString(examples))
                        CoziAnnotatedText(
                            value = builder.toAnnotatedString(),
                            fontSizeResId = R.dimen.smart_add_input_example_attendee,
                            colorId = R.color.smart_add_input_example
                        )
                    }
                    // lastRow is true only on this final tip row.
                    CoziTipRow(
                        lastRow = true
                    ) {
                        CoziBlueArrow(contentDescriptionResId = R.string.cdesc_smart_add_tips_arrow_1)
                        Text(text = "Tap the plus sign on the home screen to add an activity.")
                    }
                }
            }
            // Adds trailing padding after the tips column.
            CoziPadding()
        }
    }
}
