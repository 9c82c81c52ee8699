/*
 * One shared holder for the data provider and listener that the maps module's caller sets; the
 * screens read them from it when needed, so either may still be null.
 */
package com.renvodex.android.te2.maps

import android.content.Context
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import io.te2.poi.MapsModuleListener

/**
 * The maps module, holding what its caller handed in.
 */
class MapsModule private constructor() {
    var mapsDataProvider: MapsDataProvider? = null
    var moduleListener: MapsModuleListener? = null

    /**
     * Does nothing while no listener is set.
     */
    fun launchEventDetails(context: Context, eventName: String) {
        moduleListener?.launchEventDetails(context, eventName)
    }

    companion object {
        private val instance = MapsModule()

        @JvmStatic
        fun getInstance() = instance
    }
}
