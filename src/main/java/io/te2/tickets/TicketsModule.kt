/*
 * Joins the tickets module's parts on first use: Retrofit on TicketsConfig.baseUrl with Moshi,
 * the service, its client and the repository.
 */
package io.te2.tickets

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.te2.tickets.remote.TicketsRetrofitClient
import io.te2.tickets.remote.TicketsService
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class TicketsModule private constructor() {

    /**
     * Built once, lazily, with the instance. Later changes to TicketsConfig.baseUrl do not reach
     * this service.
     */
    private val ticketsService: TicketsService = Retrofit.Builder()
        .baseUrl(TicketsConfig.baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
        .build()
        .create(TicketsService::class.java)

    val ticketsRetrofitClient = TicketsRetrofitClient(ticketsService)

    val ticketsRepository = TicketsRepository(ticketsService, ticketsRetrofitClient)

    /**
     * This is read on every access, unlike baseUrl, so changing enableV3Entitlements takes effect
     * without rebuilding anything.
     */
    val isV3EntitlementsEnabled: Boolean
        get() = TicketsConfig.enableV3Entitlements

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first reads still build one
         * module.
         */
        val instance: TicketsModule by lazy { TicketsModule() }
    }
}
