/*
 * Holds the configuration that the core module's features read, set by the app at start.
 */
package com.renvodex.te2.core

object CoreModule {
    lateinit var baseModuleConfig: BaseModuleConfig
}

/**
 * The app's own venue and every venue id that deep links may name without the "venue" prefix.
 */
data class BaseModuleConfig(val venueId: String, val venueIdList: List<String>)
