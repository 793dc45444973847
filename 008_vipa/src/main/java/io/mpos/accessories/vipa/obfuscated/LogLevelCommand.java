/*
 * Builds a command that sets the device log level. The chosen level's byte is passed as the third
 * of four byte arguments to the APDU.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class LogLevelCommand implements VipaCommand {
    /**
     * Only the byte is kept, so the command's level is fixed once it is constructed.
     */
    private final byte level;

    /**
     * Byte values rise by one in declaration order, from 0 for LOGGING_OFF to 8 for TRACE.
     */
    public enum LogLevel {
        LOGGING_OFF((byte) 0),
        EMERGENCY((byte) 1),
        ALERT((byte) 2),
        CRITICAL((byte) 3),
        ERROR((byte) 4),
        WARNING((byte) 5),
        NOTICE((byte) 6),
        INFO((byte) 7),
        TRACE((byte) 8);
        
        private final byte value;

        LogLevel(byte v) {
            this.value = v;
        }

        public final byte getValue() {
            return this.value;
        }
    }

    public LogLevelCommand(LogLevel level) {
        this.level = level.getValue();
    }

    @Override
    public final ApduCommand toApdu() {
        return new ApduCommand((byte) -48, (byte) 100, this.level, (byte) 0);
    }
}
