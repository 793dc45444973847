/*
 * Describes a solicited response expected to carry the HTML field key, field value and display
 * result tags, and reads the display result byte out of such a response.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.shared.hexstring.toInt
import io.mpos.specs.bertlv.PrimitiveTlv
import io.mpos.specs.bertlv.TlvObject

internal class ProtocolResponseSpec : ExpectedResponse {

    override fun getSolicitation(): ExpectedResponse.ResponseMode = ExpectedResponse.ResponseMode.SOLICITED

    override fun getRequest(): TagRequirement {
        return TagRequirement(
            TagNode(VipaHtmlFieldKeyTlv.tagNumber),
            TagNode(VipaHtmlFieldValueTlv.tagNumber),
            TagNode(HtmlDisplayResultTlv.tagNumber),
        )
    }

    companion object {
        /**
         * Returns null when the tag is missing, not primitive or empty. Otherwise the value is
         * converted with toInt and narrowed to a Byte, which keeps only the low eight bits.
         */
        fun extractByteValue(tlv: TlvObject): Byte? {
            val tagResult = TlvTagSearch.findTlvByTag(tlv, HtmlDisplayResultTlv.tagBytes)
                ?: return null
            if (tagResult is PrimitiveTlv && tagResult.value.isNotEmpty()) {
                return tagResult.value.toInt().toByte()
            }
            return null
        }
    }
}
