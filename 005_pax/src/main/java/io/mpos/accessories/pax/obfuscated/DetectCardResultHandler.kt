/*
 * Turns the result of a card-detection request into exactly one call on the detect-card flow
 * control. Each finish first runs the abortable listener and logs the code and text. The lookup
 * then picks a branch: complete data reports success, chip cases route to the ICC path,
 * fall-forward goes to magstripe, aborts go to abort handling, and anything else is a failure.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkDetectCardFinishAdapter
import io.mpos.accessories.pax.poslink.api.model.PosLinkDetectCardResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors.PosLinkError.*

internal class DetectCardResultHandler(private val flowControl: DetectCardFlowControl,
                                       private val finishListener: Abortable,
                                       private val transactionHelper: TransactionHelper):
        PosLinkDetectCardFinishAdapter {

    override fun onFinish(response: PosLinkDetectCardResponse) {

        // This runs before any branch, so the listener fires on success, abort and failure alike.
        finishListener.execute()

        flowControl.tracePoint(response.resultCode + ":" + response.resultTxt)

        // Any kind not named below reaches handleFailure with the raw code and text.
        val errorCode = PosLinkErrors.lookup(response.resultCode, response.resultTxt)

        when (errorCode) {
            OK -> {
                // Without encrypted track data, KSN and track 2 the card is handed on to the ICC path.
                if(response.emvDetails.encryptedSensitiveTLVData.isNullOrEmpty() ||
                        response.emvDetails.ksn.isNullOrEmpty() ||
                        response.emvDetails.track2.isNullOrEmpty()) {
                    flowControl.notifyIcc()
                    return
                }

                // The card type is resolved first because the magstripe information is built from
                // it.
                val cardType = transactionHelper.cardTypeForEntryMode(response.entryMode)
                val magstripeInformation = transactionHelper.magstripeInformation(cardType, response.cardDetails, response.emvDetails)
                flowControl.notifySuccess(cardType, magstripeInformation)
            }
            FALL_FORWARD -> flowControl.notifyMagstripe(response.cardDetails.maskedPAN, response.cardDetails.serviceCode)
            USER_ABORTED, ABORTED -> flowControl.handleAbort()
            CHIP_ERROR, NO_MATCHING_APPLICATION -> flowControl.notifyIcc()
            else -> flowControl.handleFailure(response.resultCode, response.resultTxt)
        }
    }
}
