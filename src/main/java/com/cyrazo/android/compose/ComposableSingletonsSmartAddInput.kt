/*
 * Keeps four composable row bodies, each stored as a lambda value, that make up the smart add
 * input tips: a heading row that ends in a lightbulb icon, and three example rows led by a blue
 * arrow. The example rows combine plain resource strings with strings passed through
 * buildAnnotatedStringResource. They then render the result with CoziAnnotatedText in one shared
 * size and color. No state is shared, and each lambda reads only resources, so each can be placed
 * in any Row on its own.
 */
package com.cyrazo.android.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.images.CoziBlueArrow
import com.cyrazo.android.compose.components.images.CoziIcon
import com.cyrazo.android.compose.components.texts.CoziAnnotatedText

// Shared row contents for the smart add input tips
internal object `ComposableSingletons$SmartAddInputKt` {
    /**
     * The end padding on the tip text keeps a gap before the lightbulb icon, which follows it in
     * the row and uses the same color resource.
     */
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        CoziAnnotatedText(
            buildAnnotatedStringResource(R.string.smart_add_input_tips),
            R.dimen.smart_add_input_example,
            R.color.smart_add_input_example,
            Modifier.padding(
                end = dimensionResource(R.dimen.smart_add_input_tips_right)
            )
        )
        CoziIcon(
            R.drawable.lightbulb,
            R.string.cdesc_smart_add_tips_icon,
            R.color.smart_add_input_example
        )
    }

    /**
     * Appends the regular string before the annotated one into a single builder, so both parts
     * render as one text element after the arrow; append order sets display order.
     */
    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        CoziBlueArrow(R.string.cdesc_smart_add_tips_arrow_1)
        val builder = AnnotatedString.Builder()
        builder.append(stringResource(R.string.smart_add_input_tip_1_regular))
        builder.append(buildAnnotatedStringResource(R.string.smart_add_input_tip_1_bold))
        CoziAnnotatedText(
            builder.toAnnotatedString(),
            R.dimen.smart_add_input_example_attendee,
            R.color.smart_add_input_example
        )
    }

    /**
     * Same pattern with three parts: the annotated segment sits between two plain strings, so this
     * tip reads regular, annotated, regular.
     */
    internal val `lambda-3`: @Composable RowScope.() -> Unit = {
        CoziBlueArrow(R.string.cdesc_smart_add_tips_arrow_2)
        val builder = AnnotatedString.Builder()
        builder.append(stringResource(R.string.smart_add_input_tip_2_regular))
        builder.append(buildAnnotatedStringResource(R.string.smart_add_input_tip_2_bold))
        builder.append(stringResource(R.string.smart_add_input_tip_2_regular_2))
        CoziAnnotatedText(
            builder.toAnnotatedString(),
            R.dimen.smart_add_input_example_attendee,
            R.color.smart_add_input_example
        )
    }

    /**
     * Unlike the two rows above, this row passes one annotated resource string straight to
     * CoziAnnotatedText without a builder, keeping the same size and color.
     */
    internal val `lambda-4`: @Composable RowScope.() -> Unit = {
        CoziBlueArrow(R.string.cdesc_smart_add_tips_arrow_4)
        CoziAnnotatedText(
            buildAnnotatedStringResource(R.string.smart_add_input_tip_4_bold),
            R.dimen.smart_add_input_example_attendee,
            R.color.smart_add_input_example
        )
    }
}
