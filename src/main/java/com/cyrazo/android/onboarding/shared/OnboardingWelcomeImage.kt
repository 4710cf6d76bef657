/*
 * Draws the onboarding welcome banner: a background image loaded with AsyncImage, with the welcome
 * string painted over it and, when a name is given, the user's name as well.
 * OnboardingWelcomeImage reads the strings and text size during composition. Inside the image's
 * draw block it measures each line with measureOnboardingText against the image's current width.
 * It then places the lines using the ratios from OnboardingWelcomeType. The welcome line's bottom
 * edge sits at the type's vertical ratio, and the name line is stacked directly above it.
 */
package com.cyrazo.android.onboarding.shared

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.spCalculator

/**
 * Every line must end by the horizontal middle of the background, so its allowed width is this
 * ratio minus the type's start ratio.
 */
private const val END_X_POSITION_AS_RATIO_TO_BACKGROUND_WIDTH = 0.5
private const val MAX_LINES_OF_TEXT = 1

/**
 * Measures one line in the type's colour at medium weight, capped to a single line and to the
 * width between the start position and the middle. With a 1000px wide image and ACCOUNT_HOLDER
 * (start 0.125), the limit is 1000 × (0.5 − 0.125) = 375px, so the text ends at or before x = 500.
 */
fun TextMeasurer.measureOnboardingText(
    text: String,
    textSizeAsFloat: Float,
    parentWidth: Float,
    welcomeType: OnboardingWelcomeType,
): TextLayoutResult {
    return measure(
        text = buildAnnotatedString {
            withStyle(
                style = SpanStyle(
                    color = welcomeType.textColor,
                    fontSize = textSizeAsFloat.sp,
                    fontWeight = FontWeight.Medium,
                )
            ) {
                append(text)
            }
        },
        maxLines = MAX_LINES_OF_TEXT,
        constraints = Constraints(
            maxWidth = (parentWidth * (END_X_POSITION_AS_RATIO_TO_BACKGROUND_WIDTH - welcomeType.startXPositionAsRatioToBackgroundWidth)).toInt(),
        ),
    )
}


@Composable
fun OnboardingWelcomeImage(
    welcomeType: OnboardingWelcomeType, nameOfNewUser: String
) {
    val welcome = stringResource(id = R.string.ml_tv_welcome)
    val cozi = stringResource(id = R.string.label_cozi)
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val textSizeAsFloat = density.spCalculator(
        targetFont = dimensionResource(id = R.dimen.text_size_20),
        maxFont = dimensionResource(id = R.dimen.dimen_size_18dp)
    )
    val barkgroundImage: Int = welcomeType.backgroundResourceId

    // The accessibility text joins the name, the welcome string and the label, and drops the name
    // and its comma when the name is empty.
    val descriptionStr =
        if (nameOfNewUser.isNotEmpty()) "$nameOfNewUser, $welcome $cozi" else "$welcome $cozi"

    AsyncImage(
        modifier = Modifier
            .fillMaxWidth()
            .drawWithContent {
                // Measuring happens on each draw pass, so the width limit follows the image's
                // laid-out size.
                val measuredText =
                    textMeasurer.measureOnboardingText(
                        text = welcome,
                        textSizeAsFloat = textSizeAsFloat,
                        parentWidth = size.width,
                        welcomeType = welcomeType,
                    )

                val nameOfOnboardingUser: TextLayoutResult? = if (nameOfNewUser.isNotEmpty()) {
                    textMeasurer.measureOnboardingText(
                        text = "$nameOfNewUser,",
                        textSizeAsFloat = textSizeAsFloat,
                        parentWidth = size.width,
                        welcomeType = welcomeType,
                    )
                } else null

                // The welcome offset is taken before startYPosition is reduced, so the welcome
                // line's bottom lands on the ratio. Reducing it afterwards by both heights puts
                // the name just above. For example, with a 1000px tall image, a 30px welcome line
                // and a 28px name line: the welcome top is at 475 − 30 = 445 and the name top is
                // at 475 − 58 = 417.
                var startYPosition = welcomeType.endYPositionAsRatioToBackgroundHeight * size.height
                val offset = Offset(
                    (welcomeType.startXPositionAsRatioToBackgroundWidth * size.width).toFloat(),
                    (startYPosition - measuredText.size.height).toFloat()
                )

                if (nameOfOnboardingUser != null) {
                    startYPosition -= measuredText.size.height + nameOfOnboardingUser.size.height
                }

                val offsetForName = Offset(
                    (welcomeType.startXPositionAsRatioToBackgroundWidth * size.width).toFloat(),
                    startYPosition.toFloat()
                )

                // The image is drawn first so both text lines paint over it.
                drawContent()
                drawText(
                    textLayoutResult = measuredText, topLeft = offset
                )

                nameOfOnboardingUser?.let {
                    drawText(
                        textLayoutResult = it, topLeft = offsetForName
                    )
                }
            },
        model = barkgroundImage,
        contentDescription = descriptionStr
    )
}

@DarkAndLightPreviews
@Composable
fun PreviewFamilyMemberWelcomeWithoutName() {
    OnboardingWelcomeImage(
        welcomeType = OnboardingWelcomeType.FAMILY_MEMBER, nameOfNewUser = ""
    )
}

@DarkAndLightPreviews
@Composable
fun PreviewFamilyMemberWelcomeWithName() {
    OnboardingWelcomeImage(
        welcomeType = OnboardingWelcomeType.FAMILY_MEMBER, nameOfNewUser = "Harry"
    )
}
