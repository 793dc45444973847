/*
 * Builds a command APDU (class 0x00, instruction 0xA5) from the stored fields. Its data is a file
 * control information template holding the ASCII-encoded file name and a FileSize item built from
 * recordNumber.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.emv.TagFileControlInformationTemplate;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class SelectDedicatedFileApduCommand implements VipaCommand {

    private int recordNumber;
    private String dedicatedFileName;
    private boolean enableFlag;
    private boolean shortForm;

    public SelectDedicatedFileApduCommand(boolean shortForm, boolean enableFlag, String dedicatedFileName, int recordNumber) {
        this.shortForm = shortForm;
        this.enableFlag = enableFlag;
        this.dedicatedFileName = dedicatedFileName;
        this.recordNumber = recordNumber;
    }

    @Override
    public ApduCommand toApdu() {
        ConstructedTlv command = new TagFileControlInformationTemplate();

        command.addItem(TagDedicatedFileName.create(EnDecodeHelper.toAscii(dedicatedFileName)));
        command.addItem(FileSize.fromInt(recordNumber));

        // P1 is 0x04 for the short form and 0x05 otherwise. P2 always has bit 7 set and adds bit 0
        // when enableFlag is true. Short form with enableFlag false gives P1 0x04 and P2 0x80;
        // both true gives 0x04 and 0x81.
        byte p1 = (byte) (shortForm ? 0x04 : 0x05);
        int p2 = (0x80 | (enableFlag ? 0x01 : 0));

        return new ApduCommand((byte) 0x00,
                (byte) 0xA5,
                p1,
                (byte) p2,
                command.serialize());
    }

}
