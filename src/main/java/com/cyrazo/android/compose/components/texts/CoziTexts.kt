package com.cyrazo.android.compose.components.texts

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrazo.android.R
import com.cyrazo.android.compose.ui.theme.Black
import com.cyrazo.android.compose.ui.theme.ThreeDayEvent
import com.cyrazo.data.util.LogUtils

private const val LOG_TAG = "CoziTexts"

@Composable
fun CoziTitle(
    modifier: Modifier,
    @StringRes textRes: Int
) {
    // The dimension's raw value is used directly as sp. This follows the user's font scale with no
    // cap.
    Text(
        text = stringResource(textRes),
        color = colorResource(R.color.white),
        textAlign = TextAlign.Center,
        fontSize = dimensionResource(R.dimen.smart_add_header_title).value.sp,
        modifier = modifier
    )
}

/**
 * once the text is laid out, shift it left by offsetUnits * unitWidth
 * and switch its color to black
 */
@Composable
fun CoziOverflowText(
    text: String,
    offsetUnits: Int,
    clip: Boolean,
    unitWidth: Int,
    @DimenRes targetFontRes: Int,
    fontWeight: Int,
    modifier: Modifier = Modifier,
    @DimenRes maxFontRes: Int = R.dimen.three_day_event_title_max_font,
) {
    val density = LocalDensity.current
    // The font size is capped by maxFontRes so that large system font scales do not grow the text
    // beyond the limit.
    val fontSize = density.spCalculator(
        targetFont = dimensionResource(id = targetFontRes),
        maxFont = dimensionResource(id = maxFontRes)
    )

    // This uses remember rather than rememberSaveable, so after recreation the offset starts at
    // zero until the next layout sets it again.
    val proxyModifier = remember {
        mutableStateOf<Modifier>(Modifier.offset(x = 0.dp, y = 0.dp))
    }

    // Color.value is a ULong. Storing its bits as a Long and converting back with toULong restores
    // the exact same colour.
    var color = rememberSaveable(
        stateSaver = Saver<Color, Long>({ it.value.toLong() }, { Color(it.toULong()) })
    ) {
        mutableStateOf(ThreeDayEvent)
    }

    Text(
        text = text,
        color = color.value,
        fontSize = fontSize.sp,
        fontWeight = FontWeight(fontWeight),
        overflow = if (clip) TextOverflow.Clip else TextOverflow.Visible,
        softWrap = false,
        modifier = proxyModifier.value,
        onTextLayout = {
            proxyModifier.value = Modifier
                .offset(x = (-1 * unitWidth * offsetUnits / density.density).dp, y = 0.dp)
                .drawWithContent {
                    // The colour changes when drawing happens, after layout, so the first frame
                    // uses threeDayEvent and later frames use black.
                    color.value = Black
                    val transparentWidth = unitWidth * offsetUnits
                    clipRect(transparentWidth.toFloat(), 0f, size.width, size.height) { }
                    this@drawWithContent.drawContent()
                }
        }
    )
}

@Composable
fun CoziSoftText(
    text: String,
    threshold: Int,
    @DimenRes fontSizeRes: Int,
    fontWeight: Int,
    modifier: Modifier = Modifier,
    @DimenRes maxFontRes: Int = R.dimen.three_day_event_title_max_font,
    reset: MutableState<Boolean>
) {

    val density = LocalDensity.current
    val fontSize = density.spCalculator(
        targetFont = dimensionResource(id = fontSizeRes),
        maxFont = dimensionResource(id = maxFontRes)
    )

    // Only thresholds of 0 and 1 use the line-skipping path. Any larger value renders an empty
    // single-line text.
    if (threshold < 2) {
        // These values are saveable, so the skip progress survives recreation. Without a reset
        // they are not recomputed when text changes.
        val shown = rememberSaveable { mutableStateOf(text) }

        val rounds = rememberSaveable { mutableStateOf(0) }
        val start = rememberSaveable { mutableStateOf(0) }

        val sentenceColor = rememberSaveable(
            stateSaver = Saver<Color, Long>(
                { it.value.toLong() },
                { Color(it.toULong()) })
        ) {
            mutableStateOf(ThreeDayEvent)
        }

        // The caller requests a reset by setting this flag. All saved progress goes back to the
        // full text and the default colour, and the flag is cleared during composition so the
        // reset runs only once per request.
        if (reset.value) {
            shown.value = text
            rounds.value = 0
            start.value = 0
            sentenceColor.value = ThreeDayEvent
            reset.value = false
        }

        LogUtils.d(LOG_TAG, "for event $text, init allDayText is ${shown.value} and blockIdx is $threshold")

        Text(
            text = shown.value,
            modifier = modifier,
            color = sentenceColor.value,
            fontSize = fontSize.sp,
            fontWeight = FontWeight(fontWeight),
            softWrap = true,
            textAlign = TextAlign.Justify,
            maxLines = 1,
            minLines = 1,
            onTextLayout = { result ->
                val last = result.getLineEnd(0, true)
                LogUtils.d(
                    LOG_TAG,
                    "for event $text, tempEnd is $last, tempBlockIdx is ${rounds.value}"
                )

                if (last > 0) {
                    // Each pass drops the first laid-out line plus one more character, which is
                    // assumed to be the separator. The new shown text forces another layout, so
                    // this runs once per round until rounds reaches threshold. For example, with
                    // last = 4, start becomes 5 and the text is shown from index 5.
                    if (rounds.value < threshold) {
                        // When the remaining text would not reach past the next line, nothing is
                        // left to skip to, so the text is blanked instead of calling substring on
                        // an out-of-range index.
                        if (start.value + last < text.length - 1) {
                            start.value += last + 1
                            rounds.value += 1
                            LogUtils.d(
                                LOG_TAG,
                                "for event $text, substring starting at ${start.value} yields ${
                                    text.substring(
                                        start.value
                                    )
                                }"
                            )
                            shown.value = text.substring(start.value)
                        } else {
                            // rest of the string is used up, show nothing
                            shown.value = ""
                        }
                    } else if (rounds.value == threshold) {
                        // The colour only turns black once all threshold rounds have run. With
                        // threshold 0 this happens on the first layout, with the full text still
                        // shown.
                        sentenceColor.value = Black
                    }
                }
            }
        )
    } else {
        // off window so make empty
        CoziText(
            text = "",
            color = Color.Black,
            weight = FontWeight(fontWeight),
            textAlign = TextAlign.Start,
            singleLine = true,
            overflow = TextOverflow.Clip,
            fontSizeRes = fontSizeRes,
            maxFontRes = maxFontRes,
            modifier = modifier
        )
    }
}

/**
 * Converts a dp size to an sp value for the current density and font scale, then caps it at
 * maxFont's raw number. For example, 14.dp at fontScale 2 gives 7f, which stays below a 12.dp cap.
 * At fontScale 1 a 20.dp target against a 16.dp cap gives 16f.
 */
fun Density.spCalculator(targetFont: Dp, maxFont: Dp): Float {
    var fontSize = targetFont.toSp().value
    if (fontSize > maxFont.value) {
        fontSize = maxFont.value
    }
    return fontSize
}

@Composable
fun CoziEllipsisText(
    text: String,
    @DimenRes fontSizeRes: Int,
    color: Color,
    fontWeight: Int,
    modifier: Modifier = Modifier,
    @DimenRes maxFontRes: Int = R.dimen.three_day_event_title_max_font,
) {
    val density = LocalDensity.current
    val fontSize = density.spCalculator(
        targetFont = dimensionResource(id = fontSizeRes),
        maxFont = dimensionResource(id = maxFontRes)
    )
    Text(
        text = text,
        color = color,
        fontSize = fontSize.sp,
        fontWeight = FontWeight(fontWeight),
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        minLines = 1,
        maxLines = 1,
        modifier = modifier
    )
}

@Composable
fun CoziText(
    modifier: Modifier = Modifier,
    text: String,
    @DimenRes fontSizeRes: Int,
    color: Color = Color.Black,
    weight: FontWeight = FontWeight.Normal,
    textAlign: TextAlign = TextAlign.Start,
    singleLine: Boolean = false,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    @DimenRes maxFontRes: Int = R.dimen.text_default_max_size,
) {

    val density = LocalDensity.current
    val fontSize = density.spCalculator(
        targetFont = dimensionResource(id = fontSizeRes),
        maxFont = dimensionResource(id = maxFontRes)
    )

    // Single-line mode turns off soft wrapping and fixes the line count at one, so overflow
    // applies horizontally. Otherwise the text wraps freely.
    if (singleLine) {
        Text(
            text = text,
            color = color,
            fontSize = fontSize.sp,
            fontWeight = weight,
            textAlign = textAlign,
            letterSpacing = letterSpacing,
            overflow = overflow,
            softWrap = false,
            minLines = 1,
            maxLines = 1,
            modifier = modifier
        )

    } else {
        Text(
            text = text,
            color = color,
            fontSize = fontSize.sp,
            fontWeight = weight,
            textAlign = textAlign,
            letterSpacing = letterSpacing,
            overflow = overflow,
            modifier = modifier
        )
    }
}


@Composable
fun CoziDynamicText(
    text: String,
    @DimenRes fontSizeRes: Int,
    @ColorRes colorRes: Int,
    modifier: Modifier = Modifier
) {
    // The raw dimension value is used as sp with no cap.
    Text(
        text = text,
        color = colorResource(colorRes),
        fontSize = dimensionResource(fontSizeRes).value.sp,
        modifier = modifier
    )
}

@Composable
fun CoziDynamicText(
    text: String,
    @DimenRes fontSizeRes: Int,
    modifier: Modifier = Modifier,
    fontFamily: FontFamily = FontFamily.Default,
    @DimenRes paddingLeft: Int = R.dimen.smart_add_padding,
    @DimenRes paddingTop: Int = R.dimen.smart_add_padding,
    @DimenRes paddingRight: Int = R.dimen.smart_add_padding,
    @DimenRes paddingBottom: Int = R.dimen.smart_add_padding,
) {
    // Each side's padding is a separate dimension resource, all defaulting to smart_add_padding.
    Text(
        text = text,
        color = colorResource(R.color.dark_black),
        fontSize = dimensionResource(fontSizeRes).value.sp,
        fontFamily = fontFamily,
        modifier = modifier.padding(
            start = dimensionResource(paddingLeft),
            top = dimensionResource(paddingTop),
            end = dimensionResource(paddingRight),
            bottom = dimensionResource(paddingBottom)
        )
    )
}

@Composable
fun CoziColorText(
    @StringRes textRes: Int,
    @ColorRes color: Int,
    @DimenRes fontSizeRes: Int,
    modifier: Modifier = Modifier
) {
    Text(
        text = stringResource(textRes),
        color = colorResource(color),
        fontSize = dimensionResource(fontSizeRes).value.sp,
        modifier = modifier.padding(dimensionResource(R.dimen.smart_add_padding))
    )
}

@Composable
fun CoziDynamicGrayText(
    text: String,
    @DimenRes fontSizeRes: Int
) {
    Text(
        text = text,
        color = colorResource(id = R.color.dark_gray_footnote),
        fontSize = dimensionResource(fontSizeRes).value.sp,
        modifier = Modifier.padding(dimensionResource(R.dimen.smart_add_padding))
    )
}

@Composable
fun CoziExampleAttendee(
    text: String
) {
    // Only bottom padding is applied. The colour and size come from the example attendee
    // resources.
    CoziDynamicText(
        text, R.dimen.smart_add_input_example_attendee, R.color.smart_add_input_example,
        modifier = Modifier.padding(
            start = 0.dp,
            top = 0.dp,
            end = 0.dp,
            bottom = dimensionResource(R.dimen.smart_add_input_example_attendee_bottom)
        )
    )
}

@Composable
fun CoziBoldAnnotatedText(
    text: AnnotatedString,
    @DimenRes fontSizeRes: Int,
    @ColorRes color: Int,
    textAlign: TextAlign = TextAlign.Start,
    modifier: Modifier = Modifier
) {

    // The size always comes from text_size_16 capped by text_default_max_size, regardless of
    // arguments.
    val density = LocalDensity.current
    val fontSized = density.spCalculator(
        targetFont = dimensionResource(id = R.dimen.text_size_16),
        maxFont = dimensionResource(id = R.dimen.text_default_max_size)
    )

    Text(
        text = text,
        color = colorResource(color),
        fontSize = fontSized.sp,
        textAlign = textAlign,
        modifier = modifier
    )
}

@Composable
fun CoziColorAnnotatedText(
    textAndColors: List<Pair<String, Color>>,
    @DimenRes fontSizeRes: Int,
    modifier: Modifier = Modifier,
    @DimenRes maxFontRes: Int = R.dimen.text_default_max_size,
) {

    val density = LocalDensity.current
    val fontSize = density.spCalculator(
        targetFont = dimensionResource(fontSizeRes),
        maxFont = dimensionResource(maxFontRes)
    )

    // Segments are joined with one unstyled space that is not added before the first segment, for
    // example "a" and "b" become "a b". An empty list gives an empty string.
    val textSpans = AnnotatedString.Builder().apply {
        for ((index, text) in textAndColors.withIndex()) {
            if (index > 0) {
                append(" ")
            }
            // The font size is set on each span rather than on Text, so the separating spaces use
            // the default size.
            withStyle(SpanStyle(color = text.second, fontSize = fontSize.sp)) {
                append(text.first)
            }
        }
    }.toAnnotatedString()

    Text(
        text = textSpans,
        modifier = modifier
    )
}
