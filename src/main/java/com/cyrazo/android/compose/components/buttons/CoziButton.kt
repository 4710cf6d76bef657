/*
 * Wraps the Material 3 Button so callers supply one spoken description instead of relying on the
 * semantics of the row content they pass in. The modifier chain sets accessibility, the container
 * colour yields a matching disabled colour, and padding, shape and content go straight through to
 * Button. A private preview renders a gray rounded button with text.
 */
package com.cyrazo.android.compose.components.buttons

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrazo.android.compose.extensions.accessibilityDefaults
import com.cyrazo.android.compose.ui.theme.NeutralGray

@Composable
fun CoziButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    enabled: Boolean = true,
    containerColor: Color = Color.Transparent,
    description: String,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    shape: Shape = ButtonDefaults.shape,
    content: @Composable RowScope.() -> Unit,
) {
    // Descendants are merged and then their semantics are cleared, so a screen reader announces
    // only `description`, not the Text or Icon inside `content`.
    val newModifier = modifier
        .accessibilityDefaults()
        .semantics(mergeDescendants = true) {}
        .clearAndSetSemantics { this.contentDescription = description }

    // The copy replaces alpha rather than scaling it, so a colour at any opacity becomes 38%
    // opaque when disabled; the default Transparent still comes out invisible.
    val disabledContainerColor = containerColor.copy(
        alpha = 0.38f
    )
    // Content colours are not overridden, so they come from the theme defaults of ButtonDefaults.
    val colors = ButtonDefaults.buttonColors(
        containerColor = containerColor,
        disabledContainerColor = disabledContainerColor,
    )

    Button(
        onClick = onClick,
        modifier = newModifier,
        enabled = enabled,
        colors = colors,
        contentPadding = contentPadding,
        shape = shape,
        content = content
    )
}

@Preview
@Composable
private fun CoziButtonPreview() {
    CoziButton(
        onClick = {},
        containerColor = NeutralGray,
        description = "",
        contentPadding = PaddingValues(0.dp),
        shape = RoundedCornerShape(10.dp)
    ) {
        Text(
            text = "Cozi Button",
            color = Color.Black
        )
    }
}
