/*
 * Builds header-only APDUs with class 0xD0 and instruction 0x62, where P1 and P2 come from one of
 * five fixed pairs. The constructor is private, so the static factories are the only way to get an
 * instance, and the Javadoc on each factory shows the exact bytes it produces.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class ParameterizedCommand implements VipaCommand {

    private final byte firstParam;

    private final byte secondParam;

    /**
     * D0 62 00 00
     */
    public static ParameterizedCommand createDefault() {
        return new ParameterizedCommand((byte) 0, (byte) 0);
    }

    /**
     * D0 62 03 00
     */
    public static ParameterizedCommand createMode3() {
        return new ParameterizedCommand((byte) 3, (byte) 0);
    }

    /**
     * D0 62 02 00
     */
    public static ParameterizedCommand createMode2() {
        return new ParameterizedCommand((byte) 2, (byte) 0);
    }

    /**
     * D0 62 06 09
     */
    public static ParameterizedCommand createMode6Option9() {
        return new ParameterizedCommand((byte) 6, (byte) 9);
    }

    /**
     * D0 62 06 0A
     */
    public static ParameterizedCommand createMode6Option10() {
        return new ParameterizedCommand((byte) 6, (byte) 0x0a);
    }

    private ParameterizedCommand(byte firstParam, byte secondParam) {
        this.firstParam = firstParam;
        this.secondParam = secondParam;
    }

    @Override
    public final ApduCommand toApdu() {
        // The parameters are already bytes, so these casts leave them unchanged; the 0x0A from
        // createMode6Option10 goes out as P2 10.
        return new ApduCommand((byte) 0xd0,
                (byte) 0x62, //98
                (byte) firstParam, (byte) secondParam);

    }
}
