/*
 * Binary TLV under tag DFA206 for a secure prompt. fromBytes is the only way to create one, and it
 * wraps the given bytes without checking their length or content.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class SecurePromptTlv extends MappedBinaryTlv {
    public static int tagNumber = 0xDFA206;
    public static byte[] tag = ByteHelper.intToStrippedByteArray(SecurePromptTlv.tagNumber);

    private SecurePromptTlv(byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "MIURA Secure Prompt";
    }

    public static SecurePromptTlv fromBytes(byte[] bytes) {
        return new SecurePromptTlv(bytes);
    }

}
