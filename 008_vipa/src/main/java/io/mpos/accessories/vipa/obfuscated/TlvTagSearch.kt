/*
 * Finds a TLV by tag one level deep. In a constructed TLV only the direct children are searched
 * and the first match wins; a primitive TLV matches only itself.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.specs.bertlv.ConstructedTlv
import io.mpos.specs.bertlv.PrimitiveTlv
import io.mpos.specs.bertlv.TlvObject

internal object TlvTagSearch {
    @JvmStatic
    fun findTlvByTag(tlv: TlvObject, tagBytes: ByteArray): TlvObject? {
        if (tlv is ConstructedTlv) {
            return tlv.items.firstOrNull { it.tagBytes.contentEquals(tagBytes) }
        }
        if (tlv is PrimitiveTlv && tlv.tagBytes.contentEquals(tagBytes)) {
            return tlv
        }
        return null
    }
}
