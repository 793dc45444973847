/*
 * Wraps the value of a received primitive TLV with tag 14663777 as a typed binary TLV with a fixed
 * description.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ContactlessTransactionStatusResultTlv extends MappedBinaryTlv {
    private static int tagNumber = 14663777;
    public static byte[] tagBytes = ByteHelper.intToStrippedByteArray(14663777);

    @Override
    public final String getDescription() {
        return "Contactless Transaction Status Result";
    }

    private ContactlessTransactionStatusResultTlv(byte[] value) {
        super(tagBytes, value);
    }

    /**
     * The private constructor makes this the only way to build one. The tag is checked first, and
     * a primitive with any other tag raises IllegalArgumentException naming the expected tag in
     * hex.
     */
    public static ContactlessTransactionStatusResultTlv fromPrimitive(PrimitiveTlv primitiveTlv) {
        if (primitiveTlv.hasThisTag(tagBytes)) {
            return new ContactlessTransactionStatusResultTlv(primitiveTlv.getValue());
        }
        throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tagBytes));
    }
}
