package com.cyrazo.android.compose.components.topappbar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.DarkTeal

/**
 * Left-hand navigation element, usually a back chevron followed by a label.
 */
@Composable
fun CoziTopAppBarNavigation(
    text: String,
    showLeftArrow: Boolean = true,
    onClick: (() -> Unit)? = null,
    tintColor: Color = DarkTeal,
) {
    // Enabled only when a click handler is supplied, so passing null gives a non-interactive
    // label.
    CoziButton(
        onClick = {
            onClick?.invoke()
        },
        enabled = onClick != null,
        text = text,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The chevron reuses the label as its description, so the label text is announced for
            // the chevron and again for the label itself.
            if (showLeftArrow) {
                Icon(
                    painter = painterResource(R.drawable.ic_chevron_blue_left),
                    contentDescription = text,
                    tint = tintColor,
                )
            }
            // The label is always shown, even without the arrow, and is tinted the same as the
            // chevron.
            CoziText(
                modifier = Modifier.wrapContentHeight(Alignment.CenterVertically),
                text = text,
                fontSizeRes = R.dimen.text_size_15,
                colorFilter = tintColor,
                weight = FontWeight.SemiBold,
                singleLine = true,
            )
        }
    }
}
