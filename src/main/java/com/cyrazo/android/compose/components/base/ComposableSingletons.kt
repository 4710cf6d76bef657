/*
 * Holds composable lambdas for a base screen container, each built once as a value in nested
 * singletons so every caller reuses the same instance. Each value comes from
 * composableLambdaInstance and is cast to a function type whose leading parameter sets the slot's
 * shape: BoxScope or RowScope content, plain content, or a SnackbarData renderer. Only lambda_7
 * has its body here; it picks a view for each snackbar message. The other values wrap lambda
 * objects reached through INSTANCE.
 */
package com.cyrazo.android.compose.components.base

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.error.ErrorView

object ComposableSingletons {

    /**
     * Members are internal, so only code in the same module can read them.
     */
    object CoziBaseScreenContainerKt {

        /**
         * BoxScope-receiver content; the cast only fixes the static type, so the wrapped lambda
         * must accept a BoxScope, a Composer? and an Int when called.
         */
        internal val lambda_1: Function3<BoxScope, Composer?, Int, Unit> = composableLambdaInstance(
            1286310062,
            false,
            CoziBaseScreenContainerLambda1.INSTANCE
        ) as Function3<BoxScope, Composer?, Int, Unit>

        internal val lambda_2: Function3<BoxScope, Composer?, Int, Unit> = composableLambdaInstance(
            503485123,
            false,
            CoziBaseScreenContainerLambda4.INSTANCE
        ) as Function3<BoxScope, Composer?, Int, Unit>

        /**
         * Content with no receiver, called with just the Composer? and the Int.
         */
        internal val lambda_3: Function2<Composer?, Int, Unit> = composableLambdaInstance(
            -1961875744,
            false,
            CoziBaseScreenContainerLambda5.INSTANCE
        ) as Function2<Composer?, Int, Unit>

        internal val lambda_4: Function2<Composer?, Int, Unit> = composableLambdaInstance(
            -1944889652,
            false,
            CoziBaseScreenContainerLambda6.INSTANCE
        ) as Function2<Composer?, Int, Unit>

        /**
         * RowScope-receiver content, suited to a Row slot.
         */
        internal val lambda_5: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
            863436097,
            false,
            CoziBaseScreenContainerLambda7.INSTANCE
        ) as Function3<RowScope, Composer?, Int, Unit>

        internal val lambda_6: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
            1525285873,
            false,
            CoziBaseScreenContainerLambda8.INSTANCE
        ) as Function3<RowScope, Composer?, Int, Unit>

        // Error snackbars are shown as an error view, all others as a regular snackbar.
        internal val lambda_7: Function3<SnackbarData, Composer?, Int, Unit> = composableLambdaInstance(
            1475347109,
            false,
            @Composable { snackbarData: SnackbarData ->
                if ((snackbarData.visuals as? CoziSnackbarVisualsType)?.isError == true) {
                    // Reached only when the safe cast succeeded and isError is exactly true;
                    // visuals of another type, or a null or false isError, fall to the Snackbar
                    // branch.
                    ErrorView(
                        Modifier.padding(
                            bottom = dimensionResource(R.dimen.dimen_size_24dp)
                        ),
                        snackbarData.visuals.message,
                        {
                            // This hard cast cannot fail, because the callback exists only on the
                            // branch where the safe cast above succeeded; it is repeated because
                            // that earlier result was not kept.
                            val onErrorAction =
                                (snackbarData.visuals as CoziSnackbarVisualsType).onErrorAction
                            // With no onErrorAction set, the callback does nothing.
                            if (onErrorAction != null) {
                                onErrorAction.invoke()
                            }
                        }
                    )
                } else {
                    // Uses the same bottom padding as the error view, so both kinds of message sit
                    // at the same height.
                    Snackbar(
                        modifier = Modifier.padding(
                            bottom = dimensionResource(R.dimen.dimen_size_24dp)
                        ),
                        action = {
                            val actionLabel = snackbarData.visuals.actionLabel
                            if (actionLabel != null) {
                                // performAction reports the click back to whatever showed the
                                // snackbar; when actionLabel is null no button is drawn and the
                                // action slot stays empty.
                                TextButton(onClick = { snackbarData.performAction() }) {
                                    // Capped at two lines and tinted inversePrimary so it stands
                                    // out on the snackbar's inverted surface.
                                    Text(
                                        text = actionLabel,
                                        style = MaterialTheme.typography.labelSmall,
                                        maxLines = 2,
                                        color = MaterialTheme.colorScheme.inversePrimary
                                    )
                                }
                            }
                        }
                    ) {
                        // The message is cut to two lines in bodySmall, with inverseOnSurface for
                        // contrast against the snackbar background.
                        Text(
                            text = snackbarData.visuals.message,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 2,
                            color = MaterialTheme.colorScheme.inverseOnSurface
                        )
                    }
                }
            }
        ) as Function3<SnackbarData, Composer?, Int, Unit>

        internal val lambda_8: Function2<Composer?, Int, Unit> = composableLambdaInstance(
            -1754377140,
            false,
            CoziBaseScreenContainerLambda10.INSTANCE
        ) as Function2<Composer?, Int, Unit>

        internal val lambda_9: Function2<Composer?, Int, Unit> = composableLambdaInstance(
            -1581963059,
            false,
            CoziBaseScreenContainerLambda11.INSTANCE
        ) as Function2<Composer?, Int, Unit>

        /**
         * A second RowScope slot, backed by its own INSTANCE rather than sharing lambda_5 or
         * lambda_6.
         */
        internal val lambda_10: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
            -644797194,
            false,
            CoziBaseScreenContainerLambda2.INSTANCE
        ) as Function3<RowScope, Composer?, Int, Unit>

        internal val lambda_11: Function3<BoxScope, Composer?, Int, Unit> = composableLambdaInstance(
            1137526567,
            false,
            CoziBaseScreenContainerLambda3.INSTANCE
        ) as Function3<BoxScope, Composer?, Int, Unit>
    }
}
