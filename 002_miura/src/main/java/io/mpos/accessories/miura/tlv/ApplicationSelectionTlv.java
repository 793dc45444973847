/*
 * Builds the one-byte binary TLV under tag DFA204 that carries an application selection flag:
 * createSelection sets the value 1 and createDeselection sets 0. The private constructor leaves
 * these two factories as the only way to create one.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class ApplicationSelectionTlv extends MappedBinaryTlv {
    public static int tagNumber = 0xDFA204;
    public static byte[] tag = ByteHelper.intToStrippedByteArray(ApplicationSelectionTlv.tagNumber);

    public static byte[] zeroValue = {0};
    public static byte[] oneValue = {1};

    private ApplicationSelectionTlv(byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "MIURA Application Selection Request";
    }

    public static ApplicationSelectionTlv createSelection() {
        return new ApplicationSelectionTlv(oneValue);
    }

    public static ApplicationSelectionTlv createDeselection() {
        return new ApplicationSelectionTlv(zeroValue);
    }

}
