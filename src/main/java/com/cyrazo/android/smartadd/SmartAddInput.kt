/*
 * Runs a screen where the user types a free-text event description, sends it off as background
 * work, and forwards the work's output to SmartAddConfirmation. Pressing the add button or the
 * keyboard's done action both go through processInput. When dataUpdated later receives a
 * "smartAddOutput" extra, a confirmation screen is launched. A RESULT_OK from that screen is
 * passed back to this activity's caller and closes it. The selected calendar view arrives as an
 * ordinal on the starting intent and is sent on in the same form. MainComposable draws the bar,
 * input, help text and a tips panel whose sample attendee names come from the account's people.
 */
package com.cyrazo.android.smartadd

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.work.workDataOf
import com.cyrazo.android.R
import com.cyrazo.android.activity.CoziBaseActivity
import com.cyrazo.android.compose.components.buttons.CoziAdd
import com.cyrazo.android.compose.components.buttons.CoziIconButton
import com.cyrazo.android.compose.components.inputs.CoziInput
import com.cyrazo.android.compose.components.layouts.CoziBar
import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.layouts.CoziScreen
import com.cyrazo.android.compose.components.layouts.CoziTipRow
import com.cyrazo.android.compose.components.texts.CoziBoldAnnotatedText
import com.cyrazo.android.compose.components.texts.CoziExampleAttendee
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.texts.CoziTitle
import com.cyrazo.android.compose.components.views.CoziBlueArrow
import com.cyrazo.android.compose.components.views.CoziPadding
import com.cyrazo.android.compose.ui.theme.AppTheme
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.service.CoziRestService
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType

class SmartAddInput : CoziBaseActivity() {
    /**
     * Null until onCreate registers it; dataUpdated calls it with ?., so output arriving before
     * registration opens nothing.
     */
    private var mSmartAddLauncher: ActivityResultLauncher<Intent>? = null

    private val LOG_TAG = SmartAddInput::class.simpleName ?: "SmartAddInput"
    /**
     * The default is replaced in onCreate by the intent extra, and a missing extra reads as
     * ordinal 0.
     */
    private var mSelectedCalView: CalendarActivity.SelectedCalViewEnum = CalendarActivity.SelectedCalViewEnum.AGENDA_VIEW

    override fun getDataTypes(): Array<CoziDataType> {
        return arrayOf(CoziDataType.SMART_ADD)
    }

    /**
     * Acts only when the intent carries "smartAddOutput"; a null extra opens no screen. The inner
     * intent shadows the parameter and is the one sent to the confirmation screen.
     */
    override fun dataUpdated(dataType: CoziDataType, intent: Intent) {
        val output = intent.getStringExtra("smartAddOutput")
        output?.let {
            val intent = Intent(this, SmartAddConfirmation::class.java)
            intent.putExtra("smartAddOutput", it)
            intent.putExtra("mSelectedCalView", mSelectedCalView.ordinal)
            mSmartAddLauncher?.launch(intent)
        }
    }

    override fun checkForErrors() {
    }

    override fun updateErrorDialogDismissed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The Activity Result API requires registration before the activity is started, which is
        // why this happens in onCreate and not at click time.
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

        mSelectedCalView = CalendarActivity.SelectedCalViewEnum.getFromOrdinal(intent.getIntExtra("mSelectedCalView", 0))

        val person = AccountPersonProvider.getInstance(this)
        val clientConfigurationProvider = ClientConfigurationProvider.getInstance(this)

        setContent {
            // remember, not rememberSaveable, so the typed text survives recomposition but not
            // recreation of the activity.
            val txtValue = remember {
                mutableStateOf("")
            }
            MainComposable(
                txtValue,
                { ->
                    super.onBackPressed()
                },
                {
                    // Reads the state when the click happens, so the latest typed text is what
                    // gets sent.
                    processInput(txtValue.value)
                },
                clientConfigurationProvider, person)
        }
    }

    /**
     * Empty text sends nothing, while any other text is sent unchanged, whitespace included. The
     * only keys are "Action" (the SMART_ADD update action) and "smartAddInput". Nothing is
     * returned here; the screen reacts only when dataUpdated receives output.
     */
    private fun processInput(txtValue: String) {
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

/**
 * Wraps the whole text in one span whose font family is built from the default bold typeface,
 * making all of it bold.
 */
private fun buildAnnotatedString(text: String): AnnotatedString {
	val boldTypeface = Typeface.DEFAULT_BOLD
	val bfontFamily = FontFamily(boldTypeface)

	return AnnotatedString(text, SpanStyle(fontFamily = bfontFamily))
}

/**
 * Resolves the string during composition and then bolds all of it.
 */
@Composable
private fun buildAnnotatedStringResource(@StringRes resId: Int): AnnotatedString = buildAnnotatedString(stringResource(resId))

@Composable
fun MainComposable(
	txtValue: MutableState<String>,
	closeClick: () -> Unit,
	addClick: () -> Unit,
	provider: ClientConfigurationProvider?,
	accountPersonProvider: AccountPersonProvider?,
) {
	AppTheme {
		CoziScreen {
			// Example attendees: names of up to two account people, with sample names as fallback
			var exampleAttendees = ""
			// Uses at most two names: three account people give 2, one gives 1, and an empty list
			// gives 0, which leaves exampleAttendees empty. A null provider or null list falls
			// back to 2 sample names.
			val count = (accountPersonProvider?.accountPersonsAndRefresh?.size ?: 2).coerceAtMost(2)
			for (n in 0 until count) {
				// Starts from the sample name for this slot and keeps it unless the person at
				// index n has a non-null mName.
				var appendedName = if (n == 0) "Billy" else "Sally"
				accountPersonProvider?.let { provider ->
					provider.accountPersonsAndRefresh?.get(n)?.mName?.let {
						appendedName = it
					}
				}
				// The formatted entries are joined with no separator, so any spacing or
				// punctuation must come from the resource text itself.
				exampleAttendees += stringResource(R.string.smart_add_input_example_attendee, appendedName)
			}
			// Converted to an ARGB int once so the bar and the input field share exactly the same
			// colour.
			val appBarColor = colorResource(R.color.dark_teal).toArgb()
			CoziBar(
				{
					CoziIconButton(
						painterRes = R.drawable.ic_clear_white_24dp,
						stringRes = R.string.cdesc_close,
						colorRes = R.color.white,
						click = closeClick,
					)
					CoziTitle(modifier = Modifier.weight(1f), textRes = R.string.smart_add)
					// Its enabled state follows txtValue.value, so the add button turns on as soon
					// as any text is typed.
					CoziAdd(txtValue.value, addClick)
				},
				appBarColor,
			)
			CoziColumn(modifier = Modifier.padding(dimensionResource(R.dimen.smart_add_input_padding))) {
				CoziColumn(
					modifier = Modifier.padding(
						top = dimensionResource(R.dimen.smart_add_padding),
						bottom = dimensionResource(R.dimen.smart_add_padding)
					)
				) {
					// onDone reuses addClick, but the keyboard action has no enabled check, so
					// empty text reaches processInput and is dropped there.
					CoziInput(stringRes = R.string.smart_add_input_label,
						color = appBarColor,
						txtValue = txtValue.value,
						txtValueChange = { txtValue.value = it },
						onDone = addClick)
					CoziText(
						modifier = Modifier
							.padding(top = dimensionResource(R.dimen.smart_add_input_help_top))
							.fillMaxWidth(),
						text = stringResource(R.string.smart_add_input_help),
						fontSizeRes = R.dimen.smart_add_input_help,
						color = colorResource(R.color.dark_gray_footnote)
					)
				}
				CoziColumn(
					modifier = Modifier
						.background(colorResource(R.color.faint_teal),
							RoundedCornerShape(dimensionResource(R.dimen.smart_add_input_tips_radius)))
						.padding(dimensionResource(R.dimen.smart_add_input_padding))
				) {
					CoziBoldAnnotatedText(text = buildAnnotatedStringResource(R.string.smart_add_input_example),
						fontSizeRes = R.dimen.smart_add_input_example,
						color = R.color.smart_add_input_example,
						modifier = Modifier.padding(
							bottom = dimensionResource(R.dimen.smart_add_input_example_bottom)
						))

					// Puts the assembled attendee entries into the example event sentence.
					CoziExampleAttendee(text = stringResource(id = R.string.smart_add_input_example_event, exampleAttendees))

					CoziRow {
						CoziBlueArrow(contentDescriptionId = R.string.cdesc_smart_add_tips_arrow_1)
						CoziText(fontSizeRes = R.dimen.smart_add_input_example, text = stringResource(R.string.smart_add_input_tip_1),
							modifier = Modifier
								.weight(1f)
								.padding(dimensionResource(R.dimen.smart_add_input_text_padding)))
					}

					CoziTipRow(topAligned = false) {
						CoziBlueArrow(contentDescriptionId = R.string.cdesc_smart_add_tips_arrow_2)
						CoziText(fontSizeRes = R.dimen.smart_add_input_example, text = stringResource(R.string.smart_add_input_tip_2),
							modifier = Modifier
								.weight(1f)
								.padding(dimensionResource(R.dimen.smart_add_input_text_padding)))
					}

					CoziTipRow(topAligned = false) {
						CoziBlueArrow(contentDescriptionId = R.string.cdesc_smart_add_tips_arrow_3)
						// The qualified name picks the library's builder. The
						// buildAnnotatedString(String) call inside is this file's helper, so the
						// attendee names come out bold after the plain tip text.
						CoziBoldAnnotatedText(text = androidx.compose.ui.text.buildAnnotatedString {
							append(stringResource(R.string.smart_add_input_tip_3_regular))
							append(buildAnnotatedString(exampleAttendees))
						},
							fontSizeRes = R.dimen.smart_add_input_example_attendee,
							color = R.color.smart_add_input_example)
					}

					// Only the last tip row goes without the bottom padding.
					CoziTipRow(topAligned = true) {
						CoziBlueArrow(contentDescriptionId = R.string.cdesc_smart_add_tips_arrow_4)
						CoziText(fontSizeRes = R.dimen.smart_add_input_example, text = stringResource(R.string.smart_add_input_tip_4),
							modifier = Modifier
								.weight(1f)
								.padding(dimensionResource(R.dimen.smart_add_input_text_padding)))
					}
				}
			}

			CoziPadding()
		}
	}
}

/**
 * Passes null providers, so count falls back to 2 and the example shows the sample names Billy and
 * Sally.
 */
@Preview
@Composable
fun PreviewSmartAddInput() {
	val input = remember { mutableStateOf("") }
	MainComposable(txtValue = input, closeClick = {}, addClick = {}, provider = null, accountPersonProvider = null)
}
