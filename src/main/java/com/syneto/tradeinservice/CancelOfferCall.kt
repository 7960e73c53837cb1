/*
 * Builds the cancel-offer JSON with the optional cancelReason, sends it with the session's
 * trade-in id and key, and passes the unwrapped result to callback.
 */
package com.syneto.tradeinservice

import com.syneto.helpermodule.network.common.NetworkUtils
import java.util.UUID
import org.json.JSONObject

suspend fun cancelOfferCall(
    service: TradeInWorkflowService,
    operationId: UUID,
    cancelReason: Int?,
    offer: TradeInOffer,
    callback: (JSONObject?) -> Unit
) {
    val offerJSON = service.getCancelOfferRequestJSON(operationId, cancelReason, offer)

    // A null session config or trade-in information throws before sending.
    val offerError = NetworkUtils.getTradingRepository(service.context).cancelOffer(
        offerJSON,
        service.tradeInSessionConfig!!.tradeInInformation!!.id,
        service.tradeInSessionConfig!!.tradeInInformation!!.key
    ).getOrNull()
    callback(offerError)
}
