/*
 * Provides a delete button built on CoziButton with the default transparent container, a filled
 * trash icon, and a spoken label read from a string resource rather than passed in.
 */
package com.cyrazo.android.compose.components.buttons

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R

@Composable
fun CoziDeleteButton(
    onClick: () -> Unit
) {
    CoziButton(
        onClick = onClick,
        description = stringResource(id = R.string.button_delete),
    ) {
        Icon(
            modifier = Modifier.padding(
                horizontal = 8.dp
            ),
            imageVector = Icons.Default.Delete,
            contentDescription = null,
        )
    }
}

@Preview
@Composable
fun CoziDeleteButtonPreview() {
    CoziDeleteButton {}
}
