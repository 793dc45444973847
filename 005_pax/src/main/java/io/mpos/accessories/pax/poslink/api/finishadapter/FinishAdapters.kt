/*
 * Single-method callbacks, one for each response type, through which a handler's background
 * request hands back its final answer. Because they are fun interfaces, a caller can pass each one
 * as a Kotlin or Java lambda.
 */
package io.mpos.accessories.pax.poslink.api.finishadapter

import io.mpos.accessories.pax.poslink.api.model.PosLinkAuthorizeCardResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkDetectCardResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkGetPinBlockResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkRemoveCardResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkTransactionResponse

/** Each takes the payment app's answer that ends a request. */
fun interface PosLinkDetectCardFinishAdapter {
    fun onFinish(response: PosLinkDetectCardResponse)
}

fun interface PosLinkStartTransactionFinishAdapter {
    fun onFinish(response: PosLinkTransactionResponse)
}

fun interface PosLinkAuthorizeFinishAdapter {
    fun onFinish(response: PosLinkAuthorizeCardResponse)
}

/**
 * Passed to PosLinkGetPinBlockHandler.getPinBlock; the response it receives carries the PIN block
 * and its KSN.
 */
fun interface PosLinkRequestPinFinishAdapter {
    fun onFinish(response: PosLinkGetPinBlockResponse)
}

fun interface PosLinkRemoveCardFinishAdapter {
    fun onFinish(response: PosLinkRemoveCardResponse)
}
