package com.renvodex.android.te2.maps

import com.renvodex.te2.core.livedata.Event

/**
 * Navigation requests that the maps screens post to their activity.
 */
sealed class MapsModuleNavigationEvent {
    class OnPoiAssociatedEventClicked(val event: Event<String>) : MapsModuleNavigationEvent()

    /** The pair is the POI's name and the event's name. */
    class ReportPoiAssociatedEventClicked(val event: Event<Pair<String, String>>) : MapsModuleNavigationEvent()

    class OnFastTrackSelected(val rideId: Event<String>) : MapsModuleNavigationEvent()
}
