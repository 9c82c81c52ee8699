/*
 * Declares the Retrofit endpoints for looking up, registering, validating and removing tickets
 * across the v2 tickets API and the v3 entitlements API. Every method suspends and returns
 * Response, so HTTP error statuses reach the caller as data rather than as exceptions.
 */
package io.te2.tickets.remote

import com.renvodex.te2.core.tickets.entity.EntitlementTicket
import io.te2.tickets.addTickets.AddEntitlementTicket
import io.te2.tickets.addTickets.AddTicketModel
import io.te2.tickets.addTickets.RegisterTicketResponse
import io.te2.tickets.addTickets.TicketRegistrationsBodyModel
import io.te2.tickets.deleteTicket.DeleteTicketModel
import io.te2.tickets.validation.ValidateTicketModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TicketsService {
    /**
     * Shares its fixed query string with getTickets and adds excludeTicketStates; a null placeIds
     * value is left out of the URL.
     */
    @GET("/v2/tickets?&fields=*,extendedData")
    suspend fun getTicketsFiltered(@Query("excludeTicketStates") ticketsStatesToExclude: String?,
                         @Query("placeIds") venueId: String?): Response<TicketsResponse>

    @GET("/v2/tickets?&fields=*,extendedData")
    suspend fun getTickets(@Query("placeIds") venueId: String?):
            Response<TicketsResponse>

    @POST("/v2/tickets/registrations")
    suspend fun registerTicket(@Body body: TicketRegistrationsBodyModel): Response<RegisterTicketResponse>

    @POST("/v3/entitlements/{entitlementSourceOfRecordId}/registration")
    suspend fun registerEntitlementTicket(@Body body: TicketRegistrationsBodyModel,
                                          @Path("entitlementSourceOfRecordId") entitlementSourceOfRecordId: String): Response<RegisterTicketResponse>

    /**
     * addTicket and validateTicket post to the same registration path as registerTicket; they
     * differ only in body type and in ignoring the response body.
     */
    @POST("/v2/tickets/registrations")
    suspend fun addTicket(@Body body: AddTicketModel): Response<Unit>

    @POST("/v2/tickets/registrations")
    suspend fun validateTicket(@Body body: ValidateTicketModel): Response<Unit>

    @POST("/v3/entitlements/{entitlementSourceOfRecordId}/registration")
    suspend fun addEntitlementTicket(@Body body: AddEntitlementTicket, @Path("entitlementSourceOfRecordId") entitlementSourceOfRecordId: String
    ): Response<Unit>

    /**
     * Removal in v2 posts a DeleteTicketModel to the ticket's statuses path rather than sending an
     * HTTP DELETE.
     */
    @POST("/v2/tickets/{ticketId}/statuses")
    suspend fun deleteTicket(@Path("ticketId") ticketId: String, @Body body: DeleteTicketModel): Response<Unit>

    /**
     * Without a leading slash, this path resolves against the base URL's path, whereas the
     * slash-prefixed paths above resolve from the host root.
     */
    @DELETE("v3/entitlements/{entitlementSourceOfRecordId}/{entitlementId}")
    suspend fun deleteEntitlementTicketV3(@Path("entitlementSourceOfRecordId") entitlementSourceOfRecordId: String,
                                          @Path("entitlementId") entitlementId: String): Response<Unit>

    /**
     * The customer is identified by the X-Customer-ID header, not by a query parameter; every
     * filter defaults to null and is then omitted from the request.
     */
    @GET("v3/entitlements")
    suspend fun getEntitlementTickets(
        @Header("X-Customer-ID") customerId: String,
        @Query("entitlementType") entitlementType: String? = null,
        @Query("excludeTicketStates") excludeTicketStates: String? = null,
        @Query("endedWithinDays") endedWithinDays: String? = null,
        @Query("placeIds") venueId: String? = null,
        @Query("productClass") productClass: String? = null
    ): Response<List<EntitlementTicket>>
}
