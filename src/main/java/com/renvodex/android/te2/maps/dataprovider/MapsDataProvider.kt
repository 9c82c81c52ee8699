package com.renvodex.android.te2.maps.dataprovider

import com.renvodex.te2.core.model.Poi

/**
 * The maps module's source of POIs, handed in by its caller.
 */
interface MapsDataProvider {
    fun getPoi(poiId: String): Poi?
}
