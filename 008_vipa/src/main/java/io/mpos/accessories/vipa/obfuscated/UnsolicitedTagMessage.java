/*
 * Expects an unsolicited 0xE0 template containing a 0xDFA310 item; extractValue returns that
 * item's raw value bytes.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagExtractor;

public final class UnsolicitedTagMessage implements ExpectedResponse {

    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(0xDFA310);

    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.UNSOLICITED;
    }

    @Override
    public TagRequirement getRequest() {
        return new TagRequirement(new TagNode(0xE0, new TagNode(0xDFA310)));
    }

    public static byte[] extractValue(TlvObject item) {
        PrimitiveTlv value = TagExtractor.extractFirstPrimitive(UnsolicitedTagMessage.tagBytes, item);
        // Returns null when the received TLV has no 0xDFA310 primitive, so callers must handle a
        // missing value.
        if (value == null) {
            return null;
        }

        return value.getValue();
    }

}
