/*
 * Stand-in for expo-modules-core (the Expo host framework, not served here): declares an async
 * function whose body suspends, with no, one or two arguments.
 */
package expo.modules.kotlin.functions

import expo.modules.kotlin.modules.AsyncFunctionBuilder
import expo.modules.kotlin.modules.convertArgument
import expo.modules.kotlin.modules.functionOf

infix fun <R> AsyncFunctionBuilder.Coroutine(body: suspend () -> R) {
    definition.functions[name] = { body() }
}

inline infix fun <reified P0, R> AsyncFunctionBuilder.Coroutine(noinline body: suspend (P0) -> R) {
    definition.functions[name] = { args -> body(convertArgument(args[0], P0::class.java) as P0) }
}

inline infix fun <reified P0, reified P1, R> AsyncFunctionBuilder.Coroutine(noinline body: suspend (P0, P1) -> R) {
    definition.functions[name] = functionOf(body)
}
