/*
 * Supplies tag number 14658053, its byte form and a description for a binary TLV; no factory is
 * declared in this class.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class HtmlDisplayResultTlv extends MappedBinaryTlv {
    public static int tagNumber = 14658053;
    public static byte[] tagBytes = ByteHelper.intToStrippedByteArray(14658053);

    @Override
    public final String getDescription() {
        return "Html Display Result";
    }
}
