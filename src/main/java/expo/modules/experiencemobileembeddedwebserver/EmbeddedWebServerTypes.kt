package expo.modules.experiencemobileembeddedwebserver

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/**
 * Options of start: port 0 or none takes any free port; requests under dynamicPrefixes go to JS.
 */
class EmbeddedWebServerStartOptions : Record {
    @Field var port: Int? = null
    @Field var webroot: String = ""
    @Field var spaFallback: String? = null
    @Field var dynamicPrefixes: List<String>? = null
}

/**
 * JS's answer to an onRequest event.
 */
class EmbeddedWebServerResponseInit : Record {
    @Field var status: Int = 200
    @Field var headers: Map<String, String>? = null
    @Field var bodyBase64: String? = null
}

data class PendingResponse(val status: Int, val headers: Map<String, String>, val bodyBase64: String?) {
    companion object {
        /** The answer to a request that JS did not answer in time. */
        val TIMEOUT = PendingResponse(504, emptyMap(), null)
    }
}
