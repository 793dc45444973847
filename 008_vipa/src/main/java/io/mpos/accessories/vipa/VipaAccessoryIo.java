package io.mpos.accessories.vipa;

import io.mpos.accessories.vipa.obfuscated.ApduChunker;
import io.mpos.accessories.vipa.obfuscated.VipaCommand;

/**
 * Sender that splits commands into APDU chunks through the encoder before handing the bytes to the
 * accessory.
 */
public class VipaAccessoryIo {
    private final VipaPaymentAccessory accessory;
    private final ApduChunker encoder;

    /**
     * Creates a new instance.
     *
     * @param accessory The accessory to use for the sending of created commands.
     * @param encoder The encoder to use for converting the created commands into APDU chunked commands.
     */
    public VipaAccessoryIo(VipaPaymentAccessory accessory, ApduChunker encoder) {
        this.accessory = accessory;
        this.encoder = encoder;
    }

    /**
     * Sends the passed command via this instance's accessory.
     *
     * @param command The command to send.
     */
    public final void send(VipaCommand command) {
        byte[] data = this.encoder.split(command);
        this.accessory.sendData(data);
    }

    /**
     * Sends the passed command via this instance's accessory, always with the send flag set.
     *
     * @param command The command to send.
     */
    public final void sendWithFlag(VipaCommand command, boolean flag) {
        byte[] data = this.encoder.split(command);
        this.accessory.sendData(data, true);
    }

    /**
     * Sends the data as is.
     *
     * @param apdu The apdu to send.
     */
    public final void sendStream(byte[] apdu) {
        // Bypasses the encoder. The caller must pass bytes already in wire form, such as a file
        // chunk after the terminal has acknowledged its upload header.
        this.accessory.sendDataStream(apdu);
    }

    /**
     * Returns this instance's accessory.
     *
     * @return The accessory.
     */
    public final VipaPaymentAccessory getAccessory() {
        return this.accessory;
    }
}
