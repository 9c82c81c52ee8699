/*
 * Restarts the sign-in prompt through the activity's delegate, so it must be called from a
 * coroutine.
 */
package io.te2.refapp

suspend fun NavigationActivity.restartSignInPrompt() {
    signInPromptDelegate.restart()
}
