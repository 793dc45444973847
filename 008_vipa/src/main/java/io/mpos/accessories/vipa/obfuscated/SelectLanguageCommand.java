/*
 * Builds a language selection APDU D2 D0 P1 P2 that carries a serialized TagSelectLanguage for the
 * given language. Instances come only from create. The constructor stores only the language, so P1
 * and P2 keep their field defaults of 1.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.emv.TagSelectLanguage;
import io.mpos.specs.iso7816.ApduCommand;

public final class SelectLanguageCommand implements VipaCommand {

    private byte firstParam = 1;

    private byte secondParam = 1;

    private String language;

    private SelectLanguageCommand(byte firstParam, byte secondParam, String language) {
        this.language = language;
    }

    public static SelectLanguageCommand create(String language) {
        return new SelectLanguageCommand((byte) 0x01, (byte) 0x01, language);
    }

    @Override
    public final ApduCommand toApdu() {

        // Every instance has both parameters at 1 and takes this branch, which sends the language
        // TLV as data; other values would send only a header.
        if (this.firstParam == (byte) 0x01 && this.secondParam == (byte) 0x01) {
            byte[] data = TagSelectLanguage.create(this.language).serialize();
            return new ApduCommand((byte) 0xd2,
                    (byte) 0xd0,
                    (byte) this.firstParam,
                    (byte) this.secondParam,
                    data);
        } else {
            return new ApduCommand((byte) 0xd2,
                    (byte) 0xd0,
                    (byte) this.firstParam,
                    (byte) this.secondParam);
        }
    }
}
