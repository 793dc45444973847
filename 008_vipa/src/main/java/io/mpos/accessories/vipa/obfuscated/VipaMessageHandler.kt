/*
 * Runs one template display exchange with the terminal. start sends a DisplayTemplateCommand over
 * the channel. handleResponse then turns either expected reply into a code and an optional text
 * for the callback. Status-word errors and transport failures both reach callback.onError.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.vipa.VipaAccessoryIo
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.errors.DefaultMposError
import io.mpos.specs.bertlv.PrimitiveTlv
import io.mpos.specs.helper.ByteHelper
import io.mpos.specs.helper.EnDecodeHelper

internal class VipaMessageHandler(
    private val templateId: String,
    private val params: Map<String, String>,
    private val channel: VipaAccessoryIo,
    private val callback: ResponseCallback
) : VipaCommandModule {

    override fun start() {
        channel.sendWithFlag(DisplayTemplateCommand(templateId, params), true)
    }

    override fun handleResponse(response: VipaResponse, expected: ExpectedResponse) {
        when (expected) {
            is ProtocolResponseSpec -> {
                // The reply text is read from the same tag that DisplayTemplateCommand uses for
                // field values. If that tag is absent, the string "0" is reported.
                val code = ProtocolResponseSpec.extractByteValue(response.tlv)
                val raw = VipaHtmlFieldValueTlv.tagBytes
                val tlv = TlvTagSearch.findTlvByTag(response.tlv, raw)
                val msg = if (tlv == null) "0" else EnDecodeHelper.fromAscii((tlv as PrimitiveTlv).value)
                callback.onResponse(code, msg)
            }
            is SolicitedDefaultMessage -> {
                // This reply type carries no text, so null is passed on.
                callback.onResponse(ProtocolResponseSpec.extractByteValue(response.tlv), null)
            }
        }
    }

    override fun handleError(response: VipaResponse) {
        // SW1 and SW2 are joined as hex text into the error message, so the status word can be
        // read from the error.
        val hex = "Vipa message SW: ${ByteHelper.toHexString(response.sw1)}${ByteHelper.toHexString(response.sw2)}"
        callback.onError(
            DefaultMposError(
                ErrorType.ACCESSORY_ERROR,
                hex
            )
        )
    }

    override fun onFailure(error: MposError) {
        callback.onError(error)
    }

    /**
     * These two response kinds are the only ones handleResponse branches on.
     */
    override fun getResponseTypes() = listOf(
        ProtocolResponseSpec(),
        SolicitedDefaultMessage()
    )
}
