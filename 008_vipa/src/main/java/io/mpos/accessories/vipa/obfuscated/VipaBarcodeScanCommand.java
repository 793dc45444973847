/*
 * Builds the APDU that turns on the barcode scanner: P2 carries two flag bits, and the data is a
 * command template holding one fixed primitive TLV.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.barcode.BarcodeScanTriggerType;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

/**
 * Command for enabling barcode scanner.
 */
public final class VipaBarcodeScanCommand implements VipaCommand {

    private static final byte[] TAG_BYTES = { (byte) 0xDF, (byte) 0x81, (byte) 0x41};
    private static final byte[] VALUE_BYTES = {0x35};

    private final BarcodeScanTriggerType triggerType;
    private final boolean alwaysOn;

    /**
     * Creates command that activates barcode scan.
     * @param triggerType  trigger type the barcode scan shall use
     * @param alwaysOn  always-on flag sent in P2
     */
    public VipaBarcodeScanCommand(final BarcodeScanTriggerType triggerType, final boolean alwaysOn) {
        this.triggerType = triggerType;
        this.alwaysOn = alwaysOn;
    }

    /**
     * P2 is built from two independent bits: 0x02 when alwaysOn is set and 0x01 when the trigger
     * type is ALWAYS_ON, so both give 0x03, only alwaysOn gives 0x02, and neither gives 0x00.
     */
    public ApduCommand toApdu() {
        byte triggerAndAlwaysOn = (byte)0x00;
        if (alwaysOn) {
            triggerAndAlwaysOn |= (byte)0x02;
        }
        if (triggerType == BarcodeScanTriggerType.ALWAYS_ON) {
            triggerAndAlwaysOn |= (byte)0x01;
        }

        // The template carries the same fixed tag and value on every call; only P2 varies between
        // instances.
        final ConstructedTlv tlvs = new TagMpiVipaTemplateCommand();
        tlvs.addItem(new PrimitiveTlv(TAG_BYTES, VALUE_BYTES));
        final byte[] tlvSerialized = tlvs.serialize();

        // P1 is fixed at 0x02 while P2 holds the computed flags; the header bytes are otherwise
        // constant.
        return new ApduCommand((byte) 0xD0, (byte) 0xB1,
            (byte) 0x02, triggerAndAlwaysOn, tlvSerialized);
    }
}
