/*
 * Maps EMV language choices to the one-byte codes that getValue returns.
 */
package io.mpos.accessories.verifone.messages.params;

public enum EmvLanguage {
        /**
         * Codes run from 0 to 28 without gaps, in declaration order, so each value equals the
         * constant's ordinal(); for example EMV_LANG_GREEK is the eleventh constant, with ordinal
         * 10 and code 10, and reordering the constants would break this match.
         */
        EMV_LANG_NO_LANG((byte) 0),
        EMV_LANG_ENGLISH((byte) 1),
        EMV_LANG_GERMAN((byte) 2),
        EMV_LANG_FRENCH((byte) 3),
        EMV_LANG_SPANISH((byte) 4),
        EMV_LANG_ITALIAN((byte) 5),
        EMV_LANG_CZECH((byte) 6),
        EMV_LANG_SLOVAK((byte) 7),
        EMV_LANG_SWEDISH((byte) 8),
        EMV_LANG_POLISH((byte) 9),

        EMV_LANG_GREEK((byte) 10),

        EMV_LANG_TURKISH((byte) 11),

        EMV_LANG_DANSK((byte) 12),

        EMV_LANG_DUTCH((byte) 13),

        EMV_LANG_NORWEGIAN((byte) 14),

        EMV_LANG_PORTUGUESE((byte) 15),

        EMV_LANG_AUSTRIAN((byte) 16),

        EMV_LANG_ESTONIAN((byte) 17),

        EMV_LANG_FINNISH((byte) 18),

        EMV_LANG_LATVIA((byte) 19),

        EMV_LANG_LITHUANIA((byte) 20),

        EMV_LANG_RUSSIAN((byte) 21),

        EMV_LANG_BULGARIAN((byte) 22),

        EMV_LANG_CROATIAN((byte) 23),

        EMV_LANG_HUNGARIAN((byte) 24),

        EMV_LANG_MOLDAVIAN((byte) 25),

        EMV_LANG_ROMANIAN((byte) 26),

        EMV_LANG_SERBIAN((byte) 27),

        EMV_LANG_SLOVENIAN((byte) 28);

        /**
         * Set once by the constructor and not changed by any code here.
         */
        private byte value;


    private EmvLanguage(byte code) {
        this.value = code;
    }

    public byte getValue() {
        return value;
    }
}
