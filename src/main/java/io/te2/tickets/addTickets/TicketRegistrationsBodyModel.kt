/*
 * Request body for ticket registration, where each secondary constructor fills either the order
 * fields or only the barcode and leaves the rest null, with Moshi generating its JSON adapter.
 */
package io.te2.tickets.addTickets

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TicketRegistrationsBodyModel(
    val orderId: String? = null,
    val email: String? = null,
    val orderEmail: String? = null,
    val barcode: String? = null)
{
    constructor(orderId: String, email: String? = null, orderEmail: String? = null)
            : this(orderId, email, orderEmail, null)

    constructor(barcode: String)
            : this(null, null, null, barcode)



}
