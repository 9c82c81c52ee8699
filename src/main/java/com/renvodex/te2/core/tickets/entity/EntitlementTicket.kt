package com.renvodex.te2.core.tickets.entity

/**
 * A registered ticket or entitlement as the tickets API lists it; every field but the id is one
 * the API's list filters read.
 */
data class EntitlementTicket(
    val id: String,
    val state: String? = null,
    val entitlementType: String? = null,
    val placeId: String? = null,
    val productClass: String? = null,
    val endDate: String? = null
)
