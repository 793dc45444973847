/*
 * Stand-in for a Miura card reader (M010 / M007 / Shuttle), reached by the host through the loopback link
 * (stubs.link.LoopbackCommunicationModule). It reads the host's ISO 7816 block frames (NAD PCB LEN INF LRC,
 * INF = one APDU), answers each command in request order (solicited frames, PCB 0x00; longer answers chained
 * with PCB bit 0x01) and sends unsolicited card, key, battery and device-status messages (PCB 0x40). Everything
 * it answers comes from the command's own data and from its settings file (miura-reader.properties).
 * The system, display, file and P2PE commands are answered here; the card, transaction, PIN and key commands by
 * MiuraCardCommands.
 */
package stubs.miura;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.IsoBlockFrameReader;
import io.mpos.specs.iso7816.IsoBlockFrame;
import stubs.link.LoopbackDevice;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Properties;

public class MiuraReaderStandIn implements Runnable {

    static final int MAX_INF = 254;

    private final Properties settings;
    private final LoopbackDevice device;
    private final MiuraCardCommands cardCommands = new MiuraCardCommands(this);

    public MiuraReaderStandIn(Properties settings) throws IOException {
        this.settings = settings;
        this.device = new LoopbackDevice(Integer.parseInt(settings.getProperty("port", "0")));
    }

    public int getPort() {
        return device.getPort();
    }

    public String setting(String key) {
        return settings.getProperty(key);
    }

    public void close() throws IOException {
        device.close();
    }

    @Override
    public void run() {
        try {
            while (true) {
                device.accept();
                IsoBlockFrameReader reader = new IsoBlockFrameReader();
                try {
                    while (true) {
                        reader.process(device.receive());
                        while (reader.hasCompleteFrame()) {
                            handle(reader.getNextFrame().getInf());
                        }
                    }
                } catch (IOException hostGone) {
                    // wait for the host to connect again
                }
            }
        } catch (IOException closed) {
            // the stand-in was closed
        }
    }

    /**
     * Answers one APDU: CLA INS P1 P2 [Lc data...].
     */
    void handle(byte[] apdu) throws IOException {
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, apdu.length) : new byte[0];
        if (!cardCommands.handle(cla, ins, p1, p2, data)) {
            answer(new byte[0], 0x6D, 0x00);
        }
    }

    /**
     * Sends a solicited answer: the response template, then 90 00.
     */
    public void answer(TlvObject response) throws IOException {
        answer(response.serialize(), 0x90, 0x00);
    }

    public void answer(byte[] data, int sw1, int sw2) throws IOException {
        send(0x00, data, sw1, sw2);
    }

    /**
     * Sends an unsolicited message (PCB 0x40): the template, then 90 00.
     */
    public void sendUnsolicited(TlvObject message) throws IOException {
        send(0x40, message.serialize(), 0x90, 0x00);
    }

    private void send(int pcb, byte[] data, int sw1, int sw2) throws IOException {
        ByteArrayOutputStream inf = new ByteArrayOutputStream();
        inf.writeBytes(data);
        inf.write(sw1);
        inf.write(sw2);
        byte[] bytes = inf.toByteArray();
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (int offset = 0; offset < bytes.length; offset += MAX_INF) {
            boolean last = offset + MAX_INF >= bytes.length;
            byte[] part = Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + MAX_INF));
            frames.writeBytes(new IsoBlockFrame((byte) 0x01, (byte) (last ? pcb : pcb | 0x01), part).serialize());
        }
        device.send(frames.toByteArray());
    }

    /**
     * Starts the stand-in with its settings file.
     */
    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (Reader reader = new FileReader(args[0])) {
            settings.load(reader);
        }
        MiuraReaderStandIn standIn = new MiuraReaderStandIn(settings);
        System.out.println("Miura reader stand-in on port " + standIn.getPort());
        standIn.run();
    }
}
