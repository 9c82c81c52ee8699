/*
 * Shows one POI: from the Poi it was given, or from an id looked up through the maps module's
 * data provider. Its controls post navigation events through the activity's MapsModuleViewModel.
 */
package com.renvodex.android.te2.maps.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.MapsModuleNavigationEvent
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.android.te2.maps.R
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.Poi
import io.te2.poi.MapsModuleListener

class PoiDetailFragment : Fragment(R.layout.fragment_poi_detail) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = requireArguments()
        // A parcelled Poi takes precedence over an id, and the id is looked up through the data
        // provider. With neither a Poi nor an id the provider knows, the method returns early, so
        // no texts or listeners are set.
        val poi = arguments.getParcelable<Poi>(ARG_POI)
            ?: arguments.getString(ARG_POI_ID)?.let { MapsModule.getInstance().mapsDataProvider?.getPoi(it) }
            ?: return
        // The ViewModel is scoped to the activity rather than this fragment, so the activity and
        // the buttons share one LiveData.
        val navigationEvents = ViewModelProvider(requireActivity())
            .get(MapsModuleViewModel::class.java).mapsModuleNavigationEventLiveData

        view.findViewById<TextView>(R.id.poi_name).text = poi.name
        // A null description leaves this text empty.
        view.findViewById<TextView>(R.id.poi_description).text = poi.description
        // This is set only when a walking time was passed. The id-based newInstance never stores
        // one.
        arguments.getString(ARG_WALKING_TIME)?.let {
            // With "5 min" the string resource gives "5 min walk", as the tests expect.
            view.findViewById<TextView>(R.id.poi_walking_time).text = getString(R.string.poi_walking_time, it)
        }
        poi.associatedEventName?.let { eventName ->
            view.findViewById<TextView>(R.id.poi_associated_event).apply {
                text = eventName
                visibility = View.VISIBLE
                setOnClickListener {
                    // The navigation request is posted first, then the analytics report. Each is
                    // wrapped in Event, so a redelivery after recreation is not acted on twice.
                    navigationEvents.value = MapsModuleNavigationEvent.OnPoiAssociatedEventClicked(Event(eventName))
                    navigationEvents.value =
                        MapsModuleNavigationEvent.ReportPoiAssociatedEventClicked(Event(poi.name to eventName))
                }
            }
        }
        val rideId = poi.rideId
        // Fast track needs both a ride id and the flag. The Poi-based newInstance takes the flag
        // from its caller; the id-based one sets it only if a listener existed when the fragment
        // was created.
        if (rideId != null && arguments.getBoolean(ARG_SHOW_FAST_TRACK)) {
            view.findViewById<View>(R.id.poi_fast_track).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    navigationEvents.value = MapsModuleNavigationEvent.OnFastTrackSelected(Event(rideId))
                }
            }
        }
    }

    companion object {
        private const val ARG_POI = "poi"
        private const val ARG_POI_ID = "poi-id"
        private const val ARG_WALKING_TIME = "walking-time"
        private const val ARG_SHOW_FAST_TRACK = "show-fast-track"

        fun newInstance(poi: Poi, walkingTime: String?, showFastTrack: Boolean) = PoiDetailFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_POI, poi)
                // A null walking time is stored as null, so onViewCreated skips the walking-time
                // text.
                putString(ARG_WALKING_TIME, walkingTime)
                putBoolean(ARG_SHOW_FAST_TRACK, showFastTrack)
            }
        }

        /**
         * Fast track is offered only when a listener is there to take it.
         */
        fun newInstance(poiId: String, moduleListener: MapsModuleListener?) = PoiDetailFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_POI_ID, poiId)
                // This is decided once, at creation. A listener set later does not make fast track
                // appear.
                putBoolean(ARG_SHOW_FAST_TRACK, moduleListener != null)
            }
        }
    }
}
