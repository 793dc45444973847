package io.mpos.accessories.verifone.messages.commands;

/**
 * Mode codes for the app-config request; each constant holds the single byte that getValue returns
 * for encoding.
 */
public enum AppConfigMode {
    ONE((byte) 0x10),
    FIRST((byte) 0x11),
    NEXT((byte) 0x12);


    private byte value;
    AppConfigMode(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
