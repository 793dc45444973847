/*
 * Binary TLV mapping for tag 0xDFDF07, adding just the tag constant and a description to
 * MappedBinaryTlv.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TerminalActionCodeDenialTlv extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFDF07);

    @Override
    public String getDescription() {
        return "Terminal Action Code Denial used for the transaction";
    }
}
