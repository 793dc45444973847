/*
 * Sends one display command to a VIPA accessory and reports success only after two separate
 * acknowledgements arrive. start picks a template command for standard display types on a P400
 * when the standard display is requested, and a text command otherwise. handleResponse sets one
 * flag for the empty response, and another for the constant response or, when the version check
 * allows, a key-press response. notifyIfComplete calls onSuccess once both flags are set, and
 * errors go straight to the listener's onFailure.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.AccessoryType
import io.mpos.accessories.vipa.VipaAccessoryIo
import io.mpos.accessories.vipa.util.VipaSoftwareVersion
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.accessories.modules.DisplayHtmlData
import io.mpos.shared.accessories.modules.DisplayHtmlDataType
import io.mpos.shared.errors.DefaultMposError
import io.mpos.specs.helper.ByteHelper
import kotlin.reflect.KClass

class VipaDisplayController(private val htmlData: DisplayHtmlData, private val accessoryType: AccessoryType, private val accessoryHandler: VipaAccessoryIo, private val useStandardDisplay: Boolean, private val errorHandler: OperationListener) : VipaCommandModule {

    /**
     * True when the accessory's reported software version is lower than minimumSoftwareVersion;
     * only then does a user-input response count as the display acknowledgement.
     */
    private val versionSupported: Boolean = VipaSoftwareVersion(accessoryHandler.accessory.accessoryDetails.softwareVersion).isLowerThan(minimumSoftwareVersion)

    /**
     * The two acknowledgements can arrive in either order, so each response type sets its own flag
     * and completion is checked after every one.
     */
    private var responseOk = false
    private var responseHtmlOk = false

    override fun getResponseTypes(): Collection<ExpectedResponse> {
        return listOf(SolicitedConstantMessage(), UserInputMessage(), SolicitedEmptyMessage())
    }

    override fun start() {
        val displayCommand: VipaCommand =
                if (DisplayTemplateCommand.standardTypes.contains<KClass<*>>(htmlData.htmlType.javaClass.kotlin) && accessoryType == AccessoryType.VERIFONE_P400_VIPA && useStandardDisplay) {
                    // The safe cast backs up the standardTypes check: if the type is not a
                    // StandardType, start throws MposRuntimeException and nothing is sent.
                    val htmlType: DisplayHtmlDataType.StandardType = htmlData.htmlType as? DisplayHtmlDataType.StandardType
                            ?: throw MposRuntimeException(DefaultMposError(ErrorType.ACCESSORY_ERROR, "display type should be standard"))
                    val templateFile = htmlType.getTemplateFile()
                    val params = htmlType.buildTemplateParams(htmlData)
                    DisplayTemplateCommand(templateFile, params)
                } else {
                    DisplayTextCommand(htmlData, accessoryType)
                }
        accessoryHandler.sendWithFlag(displayCommand, true)
    }

    override fun handleResponse(response: VipaResponse, expectedResponse: ExpectedResponse) {
        when(expectedResponse) {
            is SolicitedEmptyMessage -> {
                responseOk = true
                val message = "Response message is empty, has responseOk:$responseOk hasResponseHtmlOK: $responseHtmlOk"
                notifyIfComplete()
            }
            is SolicitedConstantMessage -> {
                responseHtmlOk = true
                val message = "Received display html response, has responseOk:$responseOk hasResponseHtmlOK: $responseHtmlOk"
                notifyIfComplete()
            }
            is UserInputMessage -> {
                if (versionSupported) {
                    responseHtmlOk = true
                    val message = "Received key pressed response, has responseOk:$responseOk hasResponseHtmlOK: $responseHtmlOk"
                    notifyIfComplete()
                }
            }
        }
    }

    override fun handleError(response: VipaResponse) {
        // The error message carries the response's two status bytes as hex, sw1 followed by sw2.
        errorHandler.onFailure(this, DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: ${ByteHelper.toHexString(response.sw1)}${ByteHelper.toHexString(response.sw2)}"))
    }

    override fun onFailure(error: MposError) {
        errorHandler.onFailure(this, error)
    }

    private fun notifyIfComplete() {
        if (responseHtmlOk && responseOk) {
            errorHandler.onSuccess(this)
        }
    }

    companion object {
        private val minimumSoftwareVersion = VipaSoftwareVersion("6.6.1.3")
    }
}
