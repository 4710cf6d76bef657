/*
 * Preview support for screen composables: a multi-preview annotation plus fixed-text bars, actions
 * and content. These can fill CoziBaseScreenContent's slots without real data.
 */
package com.cyrazo.android.compose.components.base

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyrazo.android.compose.components.topappbar.CoziTopAppBarActions
import com.cyrazo.android.compose.components.topappbar.CoziTopAppBarTitle

/** Previews of a whole screen, on a phone and with a large font. */
@Preview(showBackground = true, device = "id:pixel_5")
@Preview(showBackground = true, device = "id:pixel_5", fontScale = 1.5f)
annotation class CoziScreenPreviews

/** Content type of a preview state that holds no content. */
object Empty

/**
 * A title slot drawn with the real title composable and fixed text.
 */
@Composable
fun TopAppBarMock(modifier: Modifier = Modifier) {
    Box(modifier = modifier) { CoziTopAppBarTitle(title = "Title") }
}

@Composable
fun BottomBarMock(modifier: Modifier = Modifier) {
    // A grey 56dp block that only marks where the bottom bar slot sits.
    Box(modifier = modifier.height(56.dp).background(Color.LightGray))
}

@Composable
fun RowScope.CoziTopAppBarActionsMock(modifier: Modifier = Modifier) {
    // Declared on RowScope to match the actions slot's receiver; its action does nothing.
    Box(modifier = modifier) { CoziTopAppBarActions(onRightActionClick = {}, rightActionText = "Done") }
}

@Composable
fun MockContent(modifier: Modifier = Modifier) {
    Text(text = "Content", modifier = modifier)
}
