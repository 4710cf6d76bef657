/*
 * A modal sheet built from the campaign list: a title row, one BackToSchoolListRow per list with
 * dividers between them, then the add-all and dismiss texts. It keeps no state of its own: every
 * action goes back to the caller through the lambdas. location is passed along unchanged to
 * addItem and addAllItem.
 */
package com.cyrazo.android.backtoschool.dialog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.backtoschool.analytics.LOCATION
import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.ChoresBackground
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.compose.ui.theme.BackToSchoolBottomGradient
import com.cyrazo.data.model.auth.marketing.SeasonListEntity

/**
 * The season's lists, each with its Add button, then "Add all" and "Dismiss". onSuccess runs when
 * the last list has been added; onStartDismiss when the user gives up the offer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackToSchoolBottomSheet(
    state: SheetState,
    location: LOCATION,
    campaign: List<SeasonListEntity>,
    addItem: (LOCATION, Int, SeasonListEntity, () -> Unit) -> Unit,
    addAllItem: (LOCATION, () -> Unit) -> Unit,
    onSuccess: () -> Unit,
    onStartDismiss: () -> Unit,
    dismiss: () -> Unit
) {
    // Dismissing by swipe or by a tap outside runs dismiss, not onStartDismiss; the two are
    // separate callbacks.
    ModalBottomSheet(
        onDismissRequest = dismiss,
        sheetState = state,
        containerColor = ChoresBackground,
        dragHandle = ComposableSingletonsBackToSchoolBottomSheetKt.dragHandle
    ) {
        CoziColumn(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
            CoziRow(
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                horizontal = Arrangement.spacedBy(10.dp),
                content = ComposableSingletonsBackToSchoolBottomSheetKt.titleRow
            )
            // An empty campaign draws no rows and no dividers, leaving only the title and the two
            // texts.
            campaign.forEachIndexed { index, seasonList ->
                val rowType = when (index) {
                    // Order matters for a single list: index 0 is then also lastIndex, but the
                    // first branch wins, so the row is FIRST_ROW. With three lists the types are
                    // FIRST_ROW, MIDDLE_ROW, LAST_ROW.
                    0 -> ListRowType.FIRST_ROW
                    campaign.lastIndex -> ListRowType.LAST_ROW
                    else -> ListRowType.MIDDLE_ROW
                }
                // Each row gets its index, addItem and onSuccess, so the row itself decides how
                // those callbacks are invoked.
                BackToSchoolListRow(location, rowType, seasonList, index, addItem, onSuccess)
                // Dividers go only between rows, so n lists get n − 1 dividers and none follows
                // the last one.
                if (index < campaign.lastIndex) {
                    Row(modifier = Modifier.padding(start = 16.dp, end = 16.dp)) {
                        // A white segment under the rows' start padding, then the separator line.
                        HorizontalDivider(Modifier.width(16.dp), 1.dp, Color.White)
                        HorizontalDivider(Modifier.fillMaxWidth(), 1.dp, BackToSchoolBottomGradient)
                    }
                }
            }
            // addAllItem receives onSuccess to call itself; this sheet never calls onSuccess
            // directly.
            CoziText(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp)
                    .clickable { addAllItem(location, onSuccess) },
                text = stringResource(R.string.bts_add_all),
                fontSizeRes = R.dimen.bts_modal_add,
                color = DarkTeal,
                weight = FontWeight(590),
                textAlign = TextAlign.Center
            )
            // Unlike a swipe, this runs onStartDismiss and leaves it to the caller whether and how
            // the sheet closes.
            CoziText(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .clickable { onStartDismiss() },
                text = stringResource(R.string.bts_dismiss),
                fontSizeRes = R.dimen.bts_dismiss,
                color = colorResource(R.color.dark_black),
                weight = FontWeight(400),
                textAlign = TextAlign.Center
            )
        }
    }
}
