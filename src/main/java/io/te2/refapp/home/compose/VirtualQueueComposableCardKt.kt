/*
 * Builds one composable lambda wrapping VirtualQueueComposableCardLambda1 once, so every caller
 * reuses the same instance.
 */
package io.te2.refapp.home.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Singleton holder for the virtual queue card's composable lambda.
internal object `ComposableSingletons$VirtualQueueComposableCardKt` {
    /**
     * The unchecked cast exposes the ComposableLambda as a plain (Composer, Int) function.
     */
    @Suppress("UNCHECKED_CAST")
    internal var `lambda-1`: (Composer, Int) -> Unit =
        composableLambdaInstance(-832307546, false, VirtualQueueComposableCardLambda1) as (Composer, Int) -> Unit
}
