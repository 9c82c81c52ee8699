/*
 * Logs each associated-event click through Timber under one fixed tag, which the tests read back.
 */
package com.renvodex.android.te2.maps

import timber.log.Timber

object PoiEventAnalytics {
    private const val TAG = "PoiEventAnalytics"

    fun reportOnAssociatedEventClicked(poiName: String, eventName: String) {
        Timber.tag(TAG).i("Associated event clicked: poi=%s event=%s", poiName, eventName)
    }
}
