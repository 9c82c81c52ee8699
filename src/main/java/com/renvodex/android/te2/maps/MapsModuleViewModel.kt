/*
 * This is shared per activity. It carries navigation events from fragments to their activity
 * across recreation.
 */
package com.renvodex.android.te2.maps

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MapsModuleViewModel : ViewModel() {
    val mapsModuleNavigationEventLiveData = MutableLiveData<MapsModuleNavigationEvent>()
}
