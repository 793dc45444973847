/*
 * Wraps one integer as a VipaBytesToReadTlv inside a command template and sends the serialized
 * template as the data of an APDU 00 B1 00 00. A new template is built on each call.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class IntValueCommand implements VipaCommand {

    private int value;

    public IntValueCommand(int value){
        this.value = value;
    }

    @Override
    public final ApduCommand toApdu() {

        ConstructedTlv tlv = new TagMpiVipaTemplateCommand();
        tlv.addItem(VipaBytesToReadTlv.fromInt(value));

        return new ApduCommand((byte) 0x00,
                (byte) 0xb1,
                (byte) 0x00,
                (byte) 0x00,
                tlv.serialize());
    }
}
