/*
 * Handles the chip-card application selection step. It marks the active interface and entry mode
 * as chip, turns the reader's raw application entries into ApplicationInformation objects and
 * hands them to the flow control for a choice. The chosen entry is passed back in its raw form
 * through onAppSelected, while an abort is reported to the flow state as an event. A fallback
 * request is forwarded as a chip-to-swipe switch.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.logger.Log
import io.mpos.logger.logError
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.paymentdetails.DefaultApplicationInformation
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class EmvAppSelectionStageManager(
    private val flowControl: TransactionFlowControl,
    pinProgressReporter: PinProgressReporter?
) : AbortableInputStage(EmvEventHandler.handler, pinProgressReporter) {

    /**
     * Interface and entry mode are set to chip before the selection is offered to the listener.
     */
    override fun selectEMVApp(json: List<String>) {
        flowControl.workflow.activeInterface = AbstractCardProcessingModule.ActiveInterface.ICC
        flowControl.context.setEntryMode(EntryMode.CHIP)
        val apps = parseApplications(json)
        flowControl.notifyAppSelection(
            apps,
            object : ApplicationInformationListener {
                override fun onApplicationInformation(applicationInformation: ApplicationInformation?) {
                    // The index is the entry's position in the original json list, not in the
                    // parsed list, so skipped entries don't shift the mapping; e.g. if entry 0 is
                    // invalid, the app from entry 1 still carries index 1 and json[1] is returned.
                    val index = (applicationInformation as DefaultApplicationInformation).index!!
                    val selectedApp = json[index]
                    onAppSelected(selectedApp)
                }

                override fun aborted() {
                    // An abort goes to the flow state as an event instead of calling
                    // onAppSelected.
                    flowControl.flowState.handle(EmvEventHandler.EmvEvent.AppSelectionAborted)
                }
            })
    }

    override fun fallbackToSwipe() {
        flowControl.notifyIccMsrSwitchRequired()
    }

    /**
     * Keeps only entries that start with "{" and parse with appName and aid primitives; others are
     * logged and dropped, so the result may be shorter than the input or empty.
     */
    private fun parseApplications(json: List<String>): List<ApplicationInformation> {
        val list = ArrayList<ApplicationInformation>()
        for (i in json.indices) {
            val jsonString = json[i]
            if (jsonString.startsWith("{")) {
                // Each entry is a JSON object carrying the application name and AID
                try {
                    // A missing key or non-primitive value makes the casts below throw, which the
                    // catch logs.
                    val jsonObj = Json.Default.decodeFromString(JsonObject.Companion.serializer(), jsonString)
                    val name = (jsonObj["appName"] as JsonPrimitive).content
                    val aid = (jsonObj["aid"] as JsonPrimitive).content
                    list.add(DefaultApplicationInformation(i, name, aid))
                } catch (ex: Exception) {
                    Log.e("StartTransactionStageManager", "Invalid JSON $jsonString", ex)
                }
            } else {
                logError("StartTransactionStageManager", "Invalid JSON $jsonString")
            }
        }
        return list
    }
}
