/*
 * What the device stand-ins on the loopback link share (the Miura reader, the VIPA terminal, the Verifone E105, the
 * PAX payment app): their settings, the device side of the link (see LoopbackDevice), the host served connection after
 * connection until the stand-in is closed, ISO 7816 block frames for the devices that speak them, and the start from
 * the command line: the settings file, then KEY=VALUE settings that replace the file's, and a console whose
 * KEY=VALUE lines change the settings while the stand-in runs.
 */
package stubs.link;

import io.mpos.specs.iso7816.IsoBlockFrame;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;
import java.util.Scanner;

public abstract class LoopbackStandIn implements Runnable, Closeable {

    static final int MAX_INF = 254;

    protected final Properties settings;
    protected final LoopbackDevice device;

    /**
     * Listens on the port of the setting port, or on a free one for port 0.
     */
    protected LoopbackStandIn(Properties settings) throws IOException {
        this.settings = settings;
        this.device = new LoopbackDevice(Integer.parseInt(settings.getProperty("port", "0")));
    }

    public int getPort() {
        return device.getPort();
    }

    @Override
    public void close() throws IOException {
        device.close();
    }

    /**
     * The setting, without the spaces around it, or the value given.
     */
    public String setting(String key, String otherwise) {
        return settings.getProperty(key, otherwise).trim();
    }

    /**
     * Changes a setting while the stand-in runs.
     */
    public void change(String key, String value) throws IOException {
        settings.setProperty(key, value);
    }

    /**
     * Serves one host after the other: each connection starts with connected(), then each of the host's messages
     * goes to received(), until the host goes; it ends when the stand-in is closed.
     */
    @Override
    public void run() {
        try {
            while (true) {
                device.accept();
                connected();
                try {
                    while (true) {
                        received(device.receive());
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
     * A host has connected.
     */
    protected void connected() {
    }

    /**
     * Answers one of the host's messages.
     */
    protected abstract void received(byte[] message) throws IOException;

    /**
     * Sends the data, then SW1 SW2, in ISO 7816 block frames (NAD 01) of the PCB, longer answers chained (PCB bit 01).
     */
    protected void sendBlocks(int pcb, byte[] data, int sw1, int sw2) throws IOException {
        byte[] inf = Arrays.copyOf(data, data.length + 2);
        inf[data.length] = (byte) sw1;
        inf[data.length + 1] = (byte) sw2;
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (int offset = 0; offset < inf.length; offset += MAX_INF) {
            boolean last = offset + MAX_INF >= inf.length;
            byte[] part = Arrays.copyOfRange(inf, offset, Math.min(inf.length, offset + MAX_INF));
            frames.writeBytes(new IsoBlockFrame((byte) 0x01, (byte) (last ? pcb : pcb | 0x01), part).serialize());
        }
        device.send(frames.toByteArray());
    }

    /**
     * Takes the KEY=VALUE lines typed at the console, each a change of a setting (see change()).
     */
    protected void console() {
        Thread console = new Thread(() -> {
            Scanner lines = new Scanner(System.in);
            while (lines.hasNextLine()) {
                String[] setting = lines.nextLine().trim().split("=", 2);
                try {
                    change(setting[0], setting.length > 1 ? setting[1] : "");
                } catch (IOException e) {
                    System.out.println("no host connected: " + e.getMessage());
                }
            }
        });
        console.setDaemon(true);
        console.start();
    }

    /**
     * The settings of a stand-in's command line: its settings file, then KEY=VALUE settings that replace the file's.
     */
    public static Properties settings(String[] args) throws IOException {
        Properties settings = new Properties();
        if (args.length > 0) {
            try (Reader reader = new FileReader(args[0], StandardCharsets.UTF_8)) {
                settings.load(reader);
            }
        }
        for (int i = 1; i < args.length; i++) {
            String[] setting = args[i].split("=", 2);
            settings.setProperty(setting[0], setting.length > 1 ? setting[1] : "");
        }
        return settings;
    }
}
