/*
 * Lists the languages that can be encoded in one byte, from 0x00 for no language up to 0x1c. The
 * codes run without gaps, so each constant's byte equals its ordinal. getValue returns the byte,
 * and no reverse lookup from byte to constant exists here.
 */
package io.mpos.accessories.verifone.enums;

public enum EmvLanguage {
    /**
     * 0x00 means no language is set, not an actual language.
     */
    EMV_LANG_NO_LANG((byte) 0x00),
    EMV_LANG_ENGLISH((byte) 0x01),
    EMV_LANG_GERMAN((byte) 0x02),
    EMV_LANG_FRENCH((byte) 0x03),
    EMV_LANG_SPANISH((byte) 0x04),
    EMV_LANG_ITALIAN((byte) 0x05),
    EMV_LANG_CZECH((byte) 0x06),
    EMV_LANG_SLOVAK((byte) 0x07),
    EMV_LANG_SWEDISH((byte) 0x08),
    EMV_LANG_POLISH((byte) 0x09),
    EMV_LANG_GREEK((byte) 0x0a),
    EMV_LANG_TURKISH((byte) 0x0b),
    EMV_LANG_DANSK((byte) 0x0c),
    EMV_LANG_DUTCH((byte) 0x0d),
    EMV_LANG_NORWEGIAN((byte) 0x0e),
    EMV_LANG_PORTUGUESE((byte) 0x0f),
    /**
     * The numbering carries on past 0x0f with no jump, so 0x10 comes straight after 0x0f.
     */
    EMV_LANG_AUSTRIAN((byte) 0x10),
    EMV_LANG_ESTONIAN((byte) 0x11),
    EMV_LANG_FINNISH((byte) 0x12),
    EMV_LANG_LATVIA((byte) 0x13),
    EMV_LANG_LITHUANIA((byte) 0x14),
    EMV_LANG_RUSSIAN((byte) 0x15),
    EMV_LANG_BULGARIAN((byte) 0x16),
    EMV_LANG_CROATIAN((byte) 0x17),
    EMV_LANG_HUNGARIAN((byte) 0x18),
    EMV_LANG_MOLDAVIAN((byte) 0x19),
    EMV_LANG_ROMANIAN((byte) 0x1a),
    EMV_LANG_SERBIAN((byte) 0x1b),
    EMV_LANG_SLOVENIAN((byte) 0x1c);


    /**
     * Set once per constant at construction; getValue is its only reader.
     */
    private byte value;

    EmvLanguage(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
