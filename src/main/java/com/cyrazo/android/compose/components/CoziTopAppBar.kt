package com.cyrazo.android.compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.compose.ui.theme.TranslucentGray

/**
 * Top bar with an optional left back/label button, a centred title and up to two right actions.
 * Each side action is driven by its callback or label as noted below; tintColor colours every icon
 * and the side labels, while the title stays black.
 */
@Composable
fun CoziTopAppBar(
    modifier: Modifier = Modifier,
    leftText: String? = null,
    rightActionText: String? = null,
    trailingIcon: ImageVector? = null,
    secondTrailingIcon: ImageVector? = null,
    title: String? = null,
    titleContent: @Composable (() -> Unit)? = null,
    onLeftClick: (() -> Unit)? = null,
    onRightClick: (() -> Unit)? = null,
    onSecondRightClick: (() -> Unit)? = null,
    showLeftArrow: Boolean = true,
    tintColor: Color = DarkTeal,
    rightActionEnabled: Boolean = true
) {
    // The top padding is added before the height cap, so it sits outside the dimen_48 limit and
    // the content gets the full capped height.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = dimensionResource(id = R.dimen.padding))
            .heightIn(max = dimensionResource(id = R.dimen.dimen_48))
    ) {
        // The left button appears only when leftText is set; onLeftClick alone shows nothing, and
        // with no onLeftClick the button still renders but press feedback is turned off and a
        // press does nothing.
        if (leftText != null) {
            CoziButton(
                modifier = Modifier.align(Alignment.CenterStart),
                requiredPressListener = { onLeftClick?.invoke() },
                enablePressFeedback = onLeftClick != null,
                contentDescription = leftText
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (showLeftArrow) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_chevron_blue_left),
                            contentDescription = leftText,
                            tint = tintColor
                        )
                    }
                    CoziText(
                        modifier = Modifier.wrapContentHeight(Alignment.CenterVertically),
                        text = leftText,
                        fontSizeRes = R.dimen.text_size_15,
                        color = tintColor,
                        weight = FontWeight.SemiBold,
                        singleLine = true
                    )
                }
            }
        }

        // The title is centred on the whole bar, not on the space between the side actions, so
        // long left or right labels can overlap it.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
        ) {
            // title wins over titleContent: when both are given, titleContent is ignored.
            if (title != null) {
                CoziText(
                    text = title,
                    fontSizeRes = R.dimen.app_bar_text_size,
                    color = Color.Black,
                    textAlign = TextAlign.Center,
                )
            } else if (titleContent != null) {
                titleContent()
            }
        }

        // Top alignment lines up the tops of the second and first right buttons when their
        // contents differ in height.
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The second action is shown only when onSecondRightClick is set; secondTrailingIcon
            // alone renders nothing, and with a callback but no icon the button is present with
            // empty content.
            if (onSecondRightClick != null) {
                CoziButton(
                    requiredPressListener = { onSecondRightClick() },
                    contentDescription = ""
                ) {
                    secondTrailingIcon?.let { icon ->
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier.size(dimensionResource(id = R.dimen.dimen_size_24dp)),
                            tint = tintColor
                        )
                    }
                }
            }
            // The right action is keyed on onRightClick, not on its text or icon, so
            // rightActionText or trailingIcon without a callback is never shown.
            if (onRightClick != null) {
                // The button stays pressable while rightActionEnabled is false; the listener just
                // skips onRightClick, so the disabled state shows only as translucentGray text,
                // and the trailing icon keeps tintColor.
                CoziButton(
                    requiredPressListener = { if (rightActionEnabled) onRightClick() },
                    contentDescription = rightActionText ?: ""
                ) {
                    // Text and icon can both be set; the text is drawn first, then the icon,
                    // inside the same button and sharing one press action.
                    rightActionText?.let {
                        CoziText(
                            modifier = Modifier.wrapContentHeight(Alignment.CenterVertically),
                            text = it,
                            fontSizeRes = R.dimen.text_size_15,
                            color = if (!rightActionEnabled) TranslucentGray else tintColor,
                            weight = FontWeight.SemiBold,
                            singleLine = true
                        )
                    }
                    trailingIcon?.let { icon ->
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier.size(dimensionResource(id = R.dimen.dimen_size_24dp)),
                            tint = tintColor
                        )
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun PreviewCoziTopAppBar() {
    CoziTopAppBar(
        leftText = stringResource(id = R.string.back),
        rightActionText = stringResource(id = R.string.button_done),
        title = stringResource(id = R.string.ml_ad_title),
        onLeftClick = {},
        onRightClick = {},
    )
}

/**
 * Shows the titleContent slot in place of a plain title.
 */
@Preview
@Composable
fun PreviewCoziTopAppBarComposeTitle() {
    CoziTopAppBar(
        leftText = stringResource(id = R.string.back),
        rightActionText = stringResource(id = R.string.button_done),
        titleContent = {
            CoziText(
                text = stringResource(id = R.string.app_name),
                fontSizeRes = R.dimen.app_bar_text_size
            )
        },
        onLeftClick = {},
        onRightClick = {},
    )
}

@Preview
@Composable
fun PreviewCoziTopAppBarTitle() {
    CoziTopAppBar(
        title = stringResource(id = R.string.meal_planner_recipes),
    )
}

@Preview
@Composable
fun PreviewCoziTopAppBarCancel() {
    CoziTopAppBar(
        leftText = stringResource(id = R.string.button_cancel),
        rightActionText = stringResource(id = R.string.cdesc_close),
        title = stringResource(id = R.string.ml_ad_title),
        onLeftClick = {},
        onRightClick = {},
        showLeftArrow = false,
    )
}

/**
 * Right action as an icon only, with no title.
 */
@Preview
@Composable
fun PreviewCoziTopAppBarCancel2() {
    CoziTopAppBar(
        leftText = "Done",
        trailingIcon = Icons.Rounded.Add,
        onLeftClick = {},
        onRightClick = {},
        showLeftArrow = false,
    )
}

@Preview
@Composable
fun PreviewCoziTopAppBarSecondRightAction() {
    CoziTopAppBar(
        leftText = "Done",
        trailingIcon = Icons.Rounded.Add,
        secondTrailingIcon = Icons.Rounded.Delete,
        title = stringResource(id = R.string.meal_planner_recipes),
        onLeftClick = {},
        onRightClick = {},
        showLeftArrow = false,
    )
}

/**
 * Right action drawn in its disabled colour.
 */
@Preview
@Composable
fun PreviewCoziTopAppBarC2ancel() {
    CoziTopAppBar(
        leftText = stringResource(id = R.string.button_cancel),
        rightActionText = stringResource(id = R.string.cdesc_close),
        title = stringResource(id = R.string.ml_ad_title),
        onLeftClick = {},
        onRightClick = {},
        showLeftArrow = false,
        rightActionEnabled = false,
    )
}
