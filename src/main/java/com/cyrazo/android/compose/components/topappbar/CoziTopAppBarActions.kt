package com.cyrazo.android.compose.components.topappbar

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.compose.ui.theme.TranslucentGray

/**
 * Right-hand action for the top app bar. Shows the text, the icon, both or neither, in that order,
 * depending on which are non-null.
 */
@Composable
fun CoziTopAppBarActions(
    rightActionEnabled: Boolean = true,
    onRightActionClick: (() -> Unit)? = null,
    rightActionText: String? = null,
    tintColor: Color = DarkTeal,
    trailingIcon: ImageVector? = null,
) {
    // The button is never disabled here; a disabled action still receives clicks but ignores them,
    // and only its text is greyed out.
    CoziButton(
        onClick = {
            if (rightActionEnabled) {
                onRightActionClick?.invoke()
            }
        },
        text = rightActionText ?: "",
    ) {
        if (rightActionText != null) {
            CoziText(
                modifier = Modifier.wrapContentHeight(Alignment.CenterVertically),
                text = rightActionText,
                fontSizeRes = R.dimen.text_size_15,
                colorFilter =
                    if (!rightActionEnabled) {
                        // Only the label changes colour when disabled; the trailing icon keeps
                        // tintColor.
                        TranslucentGray
                    } else {
                        tintColor
                    },
                weight = FontWeight.SemiBold,
                singleLine = true,
            )
        }
        if (trailingIcon != null) {
            // Null contentDescription because the button already carries rightActionText, which is
            // an empty string when no text is given.
            Icon(
                imageVector = trailingIcon,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.dimen_size_24dp)),
                tint = tintColor,
            )
        }
    }
}
