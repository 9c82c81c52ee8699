/*
 * Stand-in for expo-modules-core (the Expo host framework, not served here): the errors modules raise.
 */
package expo.modules.kotlin.exception

class Exceptions private constructor() {
    class ReactContextLost : Exception("The React context has been lost")
}
