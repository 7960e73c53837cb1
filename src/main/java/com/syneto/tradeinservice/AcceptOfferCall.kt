/*
 * Builds the accept-offer JSON, sends it with the session's trade-in id and key, and passes the
 * unwrapped result to callback.
 */
package com.syneto.tradeinservice

import com.syneto.helpermodule.network.common.NetworkUtils
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

suspend fun acceptOfferCall(
    service: TradeInWorkflowService,
    operationId: UUID,
    campaignId: String?,
    campaignFields: JSONArray?,
    offer: TradeInOffer,
    callback: (JSONObject?) -> Unit
) {
    val offerJSON = service.getAcceptOfferRequestJSON(operationId, campaignId, campaignFields, offer)

    // Throws NullPointerException before sending if tradeInSessionConfig or its tradeInInformation
    // is null.
    val offerError = NetworkUtils.getTradingRepository(service.context).acceptOffer(
        offerJSON,
        service.tradeInSessionConfig!!.tradeInInformation!!.id,
        service.tradeInSessionConfig!!.tradeInInformation!!.key
    ).getOrNull()
    callback(offerError)
}
