/*
 * Holds tag 5F28, the Issuer Country Code, as a binary TLV; its only constructor is private.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagIssuerCountryCode extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x5F28);

    private TagIssuerCountryCode(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Issuer Country Code";
    }
}
