/*
 * Declares the public tag and description of a binary TLV holding a kernel id. It has no
 * constructor or factory of its own.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class KernelId extends MappedBinaryTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xDFD003);

    @Override
    public String getDescription() {
        return "Vipa Kernel Id used for the transaction";
    }

}
