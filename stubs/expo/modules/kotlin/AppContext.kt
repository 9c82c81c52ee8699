/*
 * Stand-in for expo-modules-core (the Expo host framework, not served here): the host app's
 * context as its modules see it, and where their events go to the JS side.
 */
package expo.modules.kotlin

import android.content.Context

class AppContext(
    val reactContext: Context?,
    val onEvent: (name: String, body: Map<String, Any?>) -> Unit
)
