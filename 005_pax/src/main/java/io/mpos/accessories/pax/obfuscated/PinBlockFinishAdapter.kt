/*
 * Turns the terminal's answer to a PIN block request into calls on the PIN flow. On finish it
 * first tells the handler-finished listener and stops callbacks. It then classifies the result
 * code and text through PosLinkErrors.lookup and routes to one of PIN entered, bypass, cancel or
 * failure, reporting COMPLETED or INCORRECT progress along the way.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkRequestPinFinishAdapter
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.accessories.pax.poslink.api.model.PosLinkGetPinBlockResponse
import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.specs.helper.ByteHelper

internal class PinBlockFinishAdapter(
    private val flowControl: PinRequestHandler,
    private val progressReporter: PinProgressReporter,
    private val handlerFinishedListener: Abortable,
    private val callbackStopper: CallbackStopper
) : PosLinkRequestPinFinishAdapter {
    override fun onFinish(response: PosLinkGetPinBlockResponse) {
        // Both notifications come before any flow call, so the request is already marked done even
        // if a later step throws.
        handlerFinishedListener.execute();
        callbackStopper.stop()
        val posLinkError: PosLinkErrors.PosLinkError = PosLinkErrors.lookup(response.resultCode, response.resultTxt);
        when (posLinkError) {
            PosLinkErrors.PosLinkError.OK -> {
                progressReporter.reportPinStatus(PinInformationStatus.COMPLETED)
                // An OK result with an empty PIN block counts as no PIN entered and bypasses.
                // Otherwise the hex PIN block and KSN are decoded to bytes.
                if (response.pinBlock.isNotEmpty()) {
                    flowControl.onPinEntered(
                        pinBlock = ByteHelper.fromHexString(response.pinBlock),
                        keySerial = ByteHelper.fromHexString(response.ksn)
                    )
                } else {
                    flowControl.bypassPin()
                }
            }
            // A plain ABORTED cancels the PIN without reporting any PIN status.
            PosLinkErrors.PosLinkError.ABORTED -> {
                flowControl.cancelPin()
            }

            else -> {
                progressReporter.reportPinStatus(PinInformationStatus.INCORRECT)
                // Other errors that PosLinkErrors.aborted still counts as aborted lead to a
                // bypass. The rest fail the PIN with an error built from the raw code and text.
                if (PosLinkErrors.aborted(posLinkError)) {
                    flowControl.bypassPin()
                } else {
                    flowControl.onPinFailed(MposErrorFactory.fromResultCode(response.resultCode, response.resultTxt))
                }
            }
        }
    }
}
