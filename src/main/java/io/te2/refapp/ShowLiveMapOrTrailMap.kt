/*
 * Opens the live map with tracking when a remote config flag is set, otherwise the trail map.
 */
package io.te2.refapp

import io.te2.refapp.remoteConfig.RemoteConfigRepository

fun NavigationActivity.showLiveMapOrTrailMap() {
    if (RemoteConfigRepository.showWearlynxTracking) {
        showLiveMapAndTracking(false)
    } else {
        showTrailMap()
    }
}
