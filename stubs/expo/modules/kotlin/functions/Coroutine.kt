/*
 * Stand-in for expo-modules-core (the Expo host framework, not served here): declares an async
 * function whose body suspends.
 */
package expo.modules.kotlin.functions

import expo.modules.kotlin.modules.AsyncFunctionBuilder
import expo.modules.kotlin.modules.functionOf

inline infix fun <reified P0, reified P1, R> AsyncFunctionBuilder.Coroutine(noinline body: suspend (P0, P1) -> R) {
    definition.functions[name] = functionOf(body)
}
