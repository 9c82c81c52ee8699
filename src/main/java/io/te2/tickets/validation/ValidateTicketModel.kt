package io.te2.tickets.validation

/**
 * Body that asks the v2 registration endpoint to check a barcode without registering it.
 */
data class ValidateTicketModel(val barcode: String, val validateOnly: Boolean = true)
