/*
 * Starts card detection on a PAX terminal through a PosLink detect-card handler that is built
 * once, at construction. The requested interfaces are narrowed to those the accessory model
 * supports, converted to PosLink interfaces and stripped of NFC. handle sends detection results to
 * a DetectCardResultHandler and EMV callbacks to an EmvFlow, both sharing the same flow control.
 * abort marks the flow as aborted before stopping the PosLink handler.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.PosLinkApiWrapper
import io.mpos.accessories.pax.poslink.api.model.PosLinkActiveInterface
import io.mpos.logger.Log
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import java.util.EnumSet

internal class PaxDetectCardHandler(
    interfaces: EnumSet<AbstractCardProcessingModule.ActiveInterface>,
    private val flowControl: DetectCardFlowControl,
    private val transactionHelper: TransactionHelper
) : AbortableHandler() {
    private val paxAccessory = flowControl.accessory
    private val detectableInterfaces = paxAccessory
        .filterPaxModelActiveInterfaces(interfaces, null)
        .map { it.toPosLinkInterface() }
        .filter { it != PosLinkActiveInterface.NFC }
        .toMutableSet()
    /**
     * The interleave actions are passed as lambdas, so the accessory's guards run whenever the
     * PosLink handler invokes them.
     */
    private val handler = PosLinkApiWrapper.createDetectCardHandler(
        context = paxAccessory.context,
        commSettingsWrapper = paxAccessory.posLinkCommSettingsWrapper,
        interfaces = detectableInterfaces,
        isAccessibilityModeEnabled = paxAccessory.isAccessibilityModeEnabled,
        emvTagList = EmvTagList.INSTANCE.tagList,
        interleaveStartAction = { paxAccessory.ensureNoInterleaveStart() },
        interleaveEndAction = { paxAccessory.ensureNoInterleaveEnd() }
    )

    override fun handle(finishListener: Abortable) {
        handler.detectCard(
            DetectCardResultHandler(flowControl, finishListener, transactionHelper),
            EmvFlow(flowControl)
        )
    }

    override fun abort() {
        Log.w(TAG, "Aborting")
        // The flow state learns of the abort before the PosLink handler is stopped, so any
        // callbacks triggered by stopping it meet an already aborted flow.
        flowControl.flowState.handle(EmvEventHandler.EmvEvent.HandlerAborted)
        handler.abort()
    }

    companion object {
        private const val TAG = "PaxDetectCardHandler"
    }
}
