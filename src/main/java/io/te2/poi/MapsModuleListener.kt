package io.te2.poi

import android.content.Context

/**
 * What the maps module's caller hands in to take over where the maps screens end.
 */
interface MapsModuleListener {
    fun handleCTAFastTrackSelected(rideId: String)

    fun launchEventDetails(context: Context, eventName: String)
}
