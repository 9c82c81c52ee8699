/*
 * The tickets module's settings, set by the app at start: where the tickets API is, and whether
 * tickets are registered as v3 entitlements under which source of record.
 */
package io.te2.tickets

object TicketsConfig {
    var baseUrl: String = ""
    var enableV3Entitlements: Boolean = false
    var entitlementSourceOfRecordId: String = ""
}
