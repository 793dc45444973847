/*
 * Serializes a template path and its field map into one template TLV and wraps it in an APDU for
 * the terminal.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.shared.accessories.modules.DisplayHtmlDataType
import io.mpos.specs.iso7816.ApduCommand
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand
import kotlin.reflect.KClass

internal class DisplayTemplateCommand(private val templateId: String, private val entries: Map<String, String>) : VipaCommand {
    override fun toApdu(): ApduCommand {
        val tlv = TagMpiVipaTemplateCommand()
        // The path must come first. Each map entry then follows as a key TLV directly followed by
        // its value TLV, in the map's iteration order, so keys and values stay paired by position.
        tlv.addItem(HtmlResourcePath.fromString(templateId))

        entries.forEach { (key, value) ->
            tlv.addItem(VipaHtmlFieldKeyTlv.fromString(key))
            tlv.addItem(VipaHtmlFieldValueTlv.fromString(value))
        }

        return ApduCommand(
                0xD2.toByte(),
                0xE0.toByte(),
                0x00.toByte(),
                0x01.toByte(),
                tlv.serialize()
        )
    }

    internal companion object {
        /**
         * Holds the five StandardType subclasses, the same set that getTemplateFile and
         * buildTemplateParams handle.
         */
        internal val standardTypes: List<KClass<out DisplayHtmlDataType.StandardType>> = listOf(
            DisplayHtmlDataType.StandardType.Processing::class,
            DisplayHtmlDataType.StandardType.ResultType.Approved::class,
            DisplayHtmlDataType.StandardType.ResultType.Declined::class,
            DisplayHtmlDataType.StandardType.RemoveCard::class,
            DisplayHtmlDataType.StandardType.PresentCard::class
        )
    }
}
