/*
 * Two spinner composables. CoziLoading fills whatever box it sits in and centres
 * CoziProgressIndicator, and it emits nothing at all when isLoading is false. Callers can
 * therefore leave it in place and just toggle the flag.
 */
package com.cyrazo.android.compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.cyrazo.android.compose.ui.theme.DarkTeal

/**
 * Full-size loading overlay: a spinner centred over the given background while isLoading is true,
 * nothing otherwise.
 */
@Composable
fun CoziLoading(
    modifier: Modifier = Modifier,
    isLoading: Boolean = true,
) {
    if (isLoading) {
        // The caller's modifier comes before fillMaxSize, so a background set there covers the
        // whole area behind the spinner.
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CoziProgressIndicator()
        }
    }
}

/**
 * The app's spinner, in the primary colour.
 */
@Composable
fun CoziProgressIndicator(modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier = modifier, color = DarkTeal)
}
