/*
 * Stand-in for Verifone's VMF iJack SDK (com.verifone.vmf.ijack), which can't be had: the catalogue of the E105's
 * commands and the builder of their frames, written from the driver's callers. A frame is laid out as the driver's
 * own hand-built frames are (card detect, set time): [CLA][INS][SC][P2][data]. The class byte names the device's
 * module (system, smart card, EMV, PED; 0x23 card detection and 0x92 callback answers are the driver's own); a
 * module's enable and disable share their instruction and differ in P2 (1 on, 0 off), as PED_DISABLE goes out as
 * PED_ENABLE with PED_DISABLE's P2.
 */
package com.verifone.vmf.ijack;

public enum IJackCommand {

    SYSTEM_TURN_ON(0x21, 0x01, 0x00),
    SYSTEM_TURN_OFF(0x21, 0x02, 0x00),
    SYSTEM_ABORT(0x21, 0x03, 0x00),
    SYSTEM_AUTH_STEP_1(0x21, 0x04, 0x00),
    SYSTEM_AUTH_STEP_2(0x21, 0x05, 0x00),
    SYSTEM_GET_CONFIG(0x21, 0x06, 0x00),
    SYSTEM_GET_STATUS(0x21, 0x07, 0x00),
    SYSTEM_GET_KSN_PED(0x21, 0x08, 0x00),
    SYSTEM_GET_KSN_SRED(0x21, 0x08, 0x01),
    SYSTEM_GET_KSN_E2E(0x21, 0x08, 0x02),

    SMARTCARD_ENABLE(0x22, 0x00, 0x01),
    SMARTCARD_DISABLE(0x22, 0x00, 0x00),
    SMARTCARD_DETECT(0x22, 0x01, 0x00),
    SMARTCARD_ACTIVATE(0x22, 0x02, 0x00),
    SMARTCARD_DEACTIVE(0x22, 0x03, 0x00),

    EMV_ENABLE(0x24, 0x00, 0x01),
    EMV_DISABLE(0x24, 0x00, 0x00),
    EMV_GET_CONFIG(0x24, 0x01, 0x00),
    EMV_SET_CONFIG(0x24, 0x02, 0x00),
    EMV_APP_GET_CONFIG(0x24, 0x03, 0x00),
    EMV_CAPKEY_STORE_KEY(0x24, 0x04, 0x00),
    EMV_START_TRANSACTION(0x24, 0x05, 0x00),
    EMV_OFFLINE_TRANSACTION(0x24, 0x06, 0x00),
    EMV_ONLINE_TRANSACTION(0x24, 0x07, 0x00),

    PED_ENABLE(0x25, 0x00, 0x01),
    PED_DISABLE(0x25, 0x00, 0x00),
    PED_GET_PIN(0x25, 0x01, 0x00);

    private final byte cla;
    private final byte ins;
    private final byte p2;

    IJackCommand(int cla, int ins, int p2) {
        this.cla = (byte) cla;
        this.ins = (byte) ins;
        this.p2 = (byte) p2;
    }

    /**
     * A new message of this command, which its caller may change.
     */
    public IJackCommandMessage getCommandMessage() {
        return new IJackCommandMessage(cla, ins, p2);
    }

    public static class IJackCommandMessage {

        private final byte cla;
        private final byte ins;
        private byte secureChannel;
        private byte p2;

        IJackCommandMessage(byte cla, byte ins, byte p2) {
            this.cla = cla;
            this.ins = ins;
            this.p2 = p2;
        }

        public byte getCLA() {
            return cla;
        }

        public byte getP2() {
            return p2;
        }

        public void setP2(byte p2) {
            this.p2 = p2;
        }

        public void setSecureChannel(byte secureChannel) {
            this.secureChannel = secureChannel;
        }

        public byte[] getCommand() {
            return getCommand(new byte[0]);
        }

        /**
         * The frame: the four header bytes, then the data.
         */
        public byte[] getCommand(byte[] data) {
            byte[] frame = new byte[4 + data.length];
            frame[0] = cla;
            frame[1] = ins;
            frame[2] = secureChannel;
            frame[3] = p2;
            System.arraycopy(data, 0, frame, 4, data.length);
            return frame;
        }
    }
}
