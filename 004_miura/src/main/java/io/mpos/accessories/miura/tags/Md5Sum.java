/*
 * Wraps a received MD5 checksum TLV. fromTlv accepts it only with the matching tag and a value of
 * exactly 16 bytes, the size of an MD5 digest.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class Md5Sum extends MappedBinaryTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA304);

    private Md5Sum(byte[] bytes) {
        super(tag, bytes);
    }

    @Override
    public String getDescription() {
        return "MIURA MD5SUM";
    }

    public static Md5Sum fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));

        }
        // The value must be the raw digest bytes. A 32-character hex text form would have length
        // 32 and throw.
        if(tlv.getValue().length != 16) {
            throw new IllegalArgumentException("The value must have a length of: 16");
        }
        return new Md5Sum(tlv.getValue());
    }

}
