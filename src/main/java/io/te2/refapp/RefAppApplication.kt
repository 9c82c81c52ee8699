/*
 * The app's start: sets the modules going from the app's settings (res/values/settings.xml).
 */
package io.te2.refapp

import android.app.Application
import com.renvodex.te2.core.BaseModuleConfig
import com.renvodex.te2.core.CoreModule
import io.te2.tickets.TicketsConfig
import timber.log.Timber

class RefAppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        // This must run before anything reads baseModuleConfig, which is lateinit and throws if
        // read while unset.
        CoreModule.baseModuleConfig = BaseModuleConfig(
            getString(R.string.venue_id),
            resources.getStringArray(R.array.venue_id_list).toList()
        )
        // The tickets settings must be set before TicketsModule.instance is first read, because
        // its Retrofit takes baseUrl once, when that instance is built.
        TicketsConfig.baseUrl = getString(R.string.tickets_api_base_url)
        TicketsConfig.enableV3Entitlements = resources.getBoolean(R.bool.enable_v3_entitlements)
        TicketsConfig.entitlementSourceOfRecordId = getString(R.string.entitlement_source_of_record_id)
    }
}
