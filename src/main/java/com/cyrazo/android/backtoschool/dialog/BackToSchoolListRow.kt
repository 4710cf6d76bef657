/*
 * Draws one row of a grouped list card: a white text cell with the season list's title and
 * description, and a colored cell that works as an add button. The row's position picks which
 * corners are rounded, so stacked rows read as one card. The row holds no state of its own: it
 * redraws from seasonListEntity.isSelected, which sets the button color, label and check icon and
 * turns off the tap, while the tap itself only forwards its data to addItem.
 */
package com.cyrazo.android.backtoschool.dialog

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.backtoschool.analytics.LOCATION
import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziEllipsisText
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.views.CoziIcon
import com.cyrazo.android.compose.ui.theme.BackToSchoolAdded
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.data.model.auth.marketing.SeasonListEntity

@Composable
fun BackToSchoolListRow(
    location: LOCATION,
    listRowType: ListRowType,
    seasonListEntity: SeasonListEntity,
    index: Int,
    addItem: (LOCATION, Int, SeasonListEntity, () -> Unit) -> Unit,
    goToListsAfterLastAdd: () -> Unit
) {
    // Only the corners on the card's outer edge are rounded: FIRST_ROW rounds top-start, LAST_ROW
    // rounds bottom-start, and MIDDLE_ROW stays square so neighbouring rows meet flush.
    val leftShape = when (listRowType) {
        ListRowType.FIRST_ROW -> RoundedCornerShape(topStart = 12.dp)
        ListRowType.MIDDLE_ROW -> RectangleShape
        ListRowType.LAST_ROW -> RoundedCornerShape(bottomStart = 12.dp)
    }

    // Mirrors leftShape for the button cell, rounding the end-side corners instead.
    val rightShape = when (listRowType) {
        ListRowType.FIRST_ROW -> RoundedCornerShape(topEnd = 12.dp)
        ListRowType.MIDDLE_ROW -> RectangleShape
        ListRowType.LAST_ROW -> RoundedCornerShape(bottomEnd = 12.dp)
    }

    CoziColumn(
        modifier = Modifier.padding(start = 16.dp, end = 16.dp)
    ) {
        // IntrinsicSize.Max makes the row as tall as its tallest child, so the button's
        // fillMaxHeight matches the height of the title and description rather than being
        // unbounded.
        CoziRow(Modifier.height(IntrinsicSize.Max)) {
            // The weights 226 and 92 split the row width in that ratio (226/318 ≈ 71% for text,
            // 92/318 ≈ 29% for the button).
            CoziColumn(
                modifier = Modifier
                    .weight(226f)
                    .background(color = Color.White, shape = leftShape)
                    .padding(start = 16.dp, top = 12.dp, bottom = 12.dp)
            ) {
                // Title and description are ellipsized, so long text does not change the row's
                // height past one measured line each.
                CoziEllipsisText(
                    text = seasonListEntity.title,
                    fontSizeRes = R.dimen.bts_list_title,
                    color = Color.Black,
                    fontWeight = 590,
                )

                CoziEllipsisText(
                    text = seasonListEntity.description,
                    fontSizeRes = R.dimen.bts_list_contents,
                    color = Color(0xFF3C3C43).copy(alpha = 0.6f),
                    fontWeight = 400,
                )
            }

            // Declared var so the selected state can swap in the added label below, and both
            // strings are resolved on every recomposition.
            var addText = stringResource(R.string.bts_add)
            val addedText = stringResource(R.string.bts_added)

            // The same isSelected flag drives the color, the label, the icon and the enabled
            // state, so all four change together.
            val color = if (seasonListEntity.isSelected) {
                BackToSchoolAdded
            } else {
                DarkTeal
            }

            if (seasonListEntity.isSelected) {
                addText = addedText
            }

            // Once the entity is selected the click is disabled, so further taps never reach
            // addItem for this row.
            Box(
                modifier = Modifier
                    .weight(92f)
                    .fillMaxHeight()
                    .background(color = color, shape = rightShape)
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = null, // Disable ripple effect
                        enabled = !seasonListEntity.isSelected
                    ) {
                        // goToListsAfterLastAdd is passed along without being called, so addItem
                        // decides whether and when it runs.
                        addItem(location, index, seasonListEntity, goToListsAfterLastAdd)
                    }
            ) {
                CoziColumn(
                    modifier = Modifier.align(Alignment.Center)
                ) {
                    // The check icon animates in above the label when the row becomes selected and
                    // animates out if it is cleared.
                    AnimatedVisibility(seasonListEntity.isSelected) {
                        CoziIcon(
                            drawableId = R.drawable.bts_check,
                            stringId = R.string.bts_check_cdesc,
                            color = colorResource(R.color.white),
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.CenterHorizontally)
                        )
                    }

                    // singleLine keeps the label on one line within the narrow button cell.
                    CoziText(
                        text = addText,
                        fontSizeRes = R.dimen.bts_modal_add,
                        color = colorResource(R.color.white),
                        weight = FontWeight(590),
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.CenterHorizontally),
                        textAlign = TextAlign.Center,
                        singleLine = true
                    )

                }
            }
        }

        CoziRow {
            Spacer(modifier = Modifier)
        }
    }

}
