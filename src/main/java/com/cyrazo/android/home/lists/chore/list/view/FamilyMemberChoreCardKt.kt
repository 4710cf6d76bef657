/*
 * Renders one family member's chores as an elevated white card. The card has a header row with a
 * small colored dot, the member's name and a pin icon, followed by a ChoreList of that member's
 * chores. The card keeps no state of its own. The pin state and chore list are read from the
 * FamilyMemberChores passed in, and every user action is forwarded upward through the callbacks. A
 * preview shows a sample member with no chores.
 */
package com.cyrazo.android.home.lists.chore.list.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.home.lists.chore.list.state.FamilyMemberChores
import com.cyrazo.data.model.chores.ChoreEntity

/**
 * onUpdateErrorCta defaults to null and is handed unchanged to ChoreList as its retry callback.
 * The other chore callbacks are also passed straight through.
 */
@Composable
fun FamilyMemberChoreCard(
    modifier: Modifier,
    chores: FamilyMemberChores,
    onPin: () -> Unit,
    onChoreChecked: (ChoreEntity) -> Unit,
    onEditChore: (ChoreEntity) -> Unit,
    onChoreDescriptionEdited: (ChoreEntity) -> Unit,
    onInputChanged: (String, ChoreEntity) -> Unit,
    onUpdateErrorCta: ((ChoreEntity) -> Unit)? = null
) {
    val context = LocalContext.current
    // remember has no keys, so getInstance runs once when the card enters composition and the same
    // provider is reused on every recomposition.
    val clientConfigurationProvider = remember {
        ClientConfigurationProvider.getInstance(context)
    }

    // A null color falls back to 0, so getAttendeeColor always gets an Int. Its result is wrapped
    // in Color() to paint the dot below.
    val backgroundColor =
        clientConfigurationProvider.getAttendeeColor(chores.color ?: 0)

    ElevatedCard(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(id = R.dimen.padding)),
        colors = CardColors(
            containerColor = Color.White,
            contentColor = Color.Black,
            disabledContainerColor = Color.White,
            disabledContentColor = Color.White
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 6.dp
        ),
    ) {
        // This row is padded horizontally and on top only, because the ChoreList below adds its
        // own padding on all sides to separate it from the header.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(R.dimen.padding))
                .padding(top = dimensionResource(id = R.dimen.padding)),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .clip(CircleShape)
                    .background(color = Color(backgroundColor))
            )
            // weight(1f) makes the name take all remaining width, which pushes the pin icon to the
            // row's end edge.
            CoziText(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp),
                text = chores.userName,
                fontSizeRes = R.dimen.text_size_16,
                weight = FontWeight.SemiBold
            )
            // The filled or empty thumbtack is chosen from pinChecked. Clicking only calls onPin,
            // so the icon changes only after the caller supplies updated chores with pinChecked
            // flipped.
            Icon(
                painter = painterResource(
                    id = if (chores.pinChecked) R.drawable.ic_filled_thumbtack else R.drawable.ic_empty_thumbtack
                ),
                contentDescription = null,
                modifier = Modifier.clickable {
                    onPin()
                },
                tint = Color.Unspecified
            )
        }
        ChoreList(
            modifier = Modifier.padding(dimensionResource(R.dimen.padding)),
            chores = chores.chores,
            onChoreChecked = onChoreChecked,
            onEditChore = onEditChore,
            onChoreDescriptionEdited = onChoreDescriptionEdited,
            onInputChanged = onInputChanged,
            onRetryChore = onUpdateErrorCta
        )
    }
}

@Preview
@Composable
fun FamilyMemberChoreCardPreview() {
    val modifier = Modifier
    // Builds a sample member with an empty chore list, so the preview shows the header and an
    // empty ChoreList.
    val chores =
        FamilyMemberChores(
            "Liz",
            emptyList(),
            "",
            Color.Red.toArgb(),
            false,
            0
        )

    // onUpdateErrorCta is omitted here, so the preview exercises its null default.
    FamilyMemberChoreCard(
        modifier,
        chores,
        onPin = { },
        onChoreChecked = { },
        onEditChore = { },
        onChoreDescriptionEdited = { },
        onInputChanged = { _, _ -> }
    )
}
