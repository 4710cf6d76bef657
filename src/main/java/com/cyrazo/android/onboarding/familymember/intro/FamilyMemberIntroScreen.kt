/*
 * Plays an onboarding intro for a family member: a badge image and then two centered sentences
 * appear one after another, and after that the bottom button gets navigateToFirstName. One saved
 * integer, the ordinal of a ShownType, drives the whole sequence. Each animation's show flag
 * compares against it. Each completion callback raises it by one step. The bottom view receives
 * the navigation callback only once the integer reaches GOT_IT.
 */
package com.cyrazo.android.onboarding.familymember.intro

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.animations.CoziAnimation
import com.cyrazo.android.compose.components.layouts.CoziAutoScrollableColumn
import com.cyrazo.android.compose.components.layouts.CoziColumnWithBackground
import com.cyrazo.android.compose.components.progress.CoziProgressElevatedView
import com.cyrazo.android.compose.components.texts.CoziBoldAnnotatedText

/**
 * accountCreator is shown in bold in the second sentence, and navigateToFirstName is handed only
 * to the bottom button.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
fun FamilyMemberIntroScreen(
    accountCreator: String,
    navigateToFirstName: () -> Unit,
) {
    CoziColumnWithBackground(imageRes = R.drawable.cozi_large_top_right_petals) {
        // Holding the ordinal as an Int lets mutableIntStateOf and rememberSaveable keep it, so a
        // recreated screen resumes from the step it had reached instead of starting again at 0.
        var shownType by
            rememberSaveable { mutableIntStateOf(ShownType.CHECKED_BADGE.ordinal) }
        val padding = dimensionResource(R.dimen.padding)

        // itemsShown receives the same ordinal, so the column gets a new value each time a step
        // advances.
        CoziAutoScrollableColumn(
            itemsShown = shownType,
            modifier =
                Modifier.padding(
                    horizontal = padding,
                    vertical = padding,
                ),
        ) {
            // Each item reveals the next one once its animation has finished
            CoziAnimation(
                show = shownType >= ShownType.CHECKED_BADGE.ordinal,
                onComplete = { shownType = ShownType.HELPS_FAMILIES.ordinal },
            ) {
                Image(
                    painter = painterResource(R.drawable.family_member_checked_badge),
                    contentDescription = stringResource(R.string.onboarding_checked_badge_cdesc),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )
            }

            // The check uses >= rather than ==, so earlier items stay visible once later steps
            // start; at shownType 2 (ASK_CREATOR) the badge (0) and this text (1) both still pass.
            CoziAnimation(
                show = shownType >= ShownType.HELPS_FAMILIES.ordinal,
                onComplete = { shownType = ShownType.ASK_CREATOR.ordinal },
            ) {
                CoziBoldAnnotatedText(
                    text =
                        buildAnnotatedString {
                            // The sentence joins three string resources: a plain space follows the
                            // first piece, the middle piece is bold, and the last piece gets its
                            // leading space from the string template below.
                            append(stringResource(R.string.onboarding_helps_families))
                            append(" ")
                            withStyle(
                                style =
                                    SpanStyle(
                                        fontWeight = FontWeight.Bold,
                                    ),
                            ) {
                                append(stringResource(R.string.onboarding_shared_password))
                            }
                            append(" ${stringResource(R.string.onboarding_for_all)}")
                        },
                    fontSizeRes = R.dimen.text_size_20,
                    color = R.color.dark_black,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // Completing this last animation sets GOT_IT, which has no item of its own and only
            // changes the button action.
            CoziAnimation(
                show = shownType >= ShownType.ASK_CREATOR.ordinal,
                onComplete = { shownType = ShownType.GOT_IT.ordinal },
            ) {
                CoziBoldAnnotatedText(
                    text =
                        buildAnnotatedString {
                            append(stringResource(R.string.onboarding_next_time))
                            append(" ")
                            withStyle(
                                style =
                                    SpanStyle(
                                        fontWeight = FontWeight.Bold,
                                    ),
                            ) {
                                // accountCreator is appended as given, so an empty name leaves two
                                // spaces next to each other in the sentence.
                                append(accountCreator)
                            }
                            append(" ${stringResource(R.string.onboarding_for_password)}")
                        },
                    fontSizeRes = R.dimen.text_size_20,
                    color = R.color.dark_black,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        CoziProgressElevatedView(
            currentStep = 0,
            countOfSteps = 0,
            primaryButtonDescription = stringResource(R.string.onboarding_got_it),
            primaryButtonIconResourceId = R.drawable.thumbs_up,
            primaryButtonAction =
                if (shownType >= ShownType.GOT_IT.ordinal) {
                    // Before the third animation completes, null is passed instead, so the button
                    // has no navigation callback to run until all the text has been revealed.
                    navigateToFirstName
                } else {
                    null
                },
        )
    }
}

/**
 * Uses a fixed name and a no-op callback, so pressing the button in the preview does nothing.
 */
@Preview
@Composable
fun PreviewIntro() {
    FamilyMemberIntroScreen(
        accountCreator = "Steve",
        navigateToFirstName = {},
    )
}
