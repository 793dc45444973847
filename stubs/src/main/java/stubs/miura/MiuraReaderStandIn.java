/*
 * Stand-in for a Miura card reader (M010 / M007 / Shuttle), reached by the host through the loopback link
 * (stubs.link.LoopbackCommunicationModule). It reads the host's ISO 7816 block frames (NAD PCB LEN INF LRC,
 * INF = one APDU), answers each command in request order (solicited frames, PCB 0x00; longer answers chained
 * with PCB bit 0x01) and sends unsolicited card, key, battery and device-status messages (PCB 0x40). Everything
 * it answers comes from the command's own data and from its settings file (miura-reader.properties).
 * The system (with the EMV kernels' hashes), display, file, log and P2PE commands are answered here (the log: a
 * line per command handled); the card, transaction, PIN and key commands by MiuraCardCommands.
 */
package stubs.miura;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.IsoBlockFrameReader;
import stubs.link.LoopbackStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.card.CardHelper.md5;
import static stubs.card.CardHelper.template;
import static stubs.card.CardHelper.text;
import static stubs.card.CardHelper.tlv;
import static stubs.card.CardHelper.value;

public class MiuraReaderStandIn extends LoopbackStandIn {

    /** The key files that the P2PE import needs: the SRED set (status bit 04) and the PIN set (bit 02). */
    static final String[] SRED_KEY_FILES = {"dukpt-sred-0001.tr31", "dukpt-sred-iksn-0001.txt", "kbpk-0001.rsa", "kbpk-0001.rsa.sig"};
    static final String[] PIN_KEY_FILES = {"dukpt-pin-0002.tr31", "dukpt-pin-iksn-0002.txt", "kbpk-0002.rsa", "kbpk-0002.rsa.sig"};

    private static final Pattern VERSION_LINE = Pattern.compile("(?im)^\\s*version\\s*[=:]\\s*(\\S+)");
    private static final Pattern IMAGE_NAME = Pattern.compile("(?i)-(MPI|OS)-V(\\d+-\\d+)");

    private final MiuraCardCommands cardCommands = new MiuraCardCommands(this);

    /** The reader's files by name: configuration files, software images, P2PE certificates and keys. */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private String osVersion;
    private String mpiVersion;
    private int p2peStatus;
    private String clock = "";
    private String[] display = new String[0];
    /** The reader's log: a line per command it handled, numbered from its start. */
    private final List<String> log = new ArrayList<>();
    private int handled;

    private String selectedFile;
    private ByteArrayOutputStream written;
    private int rawExpected;
    private IsoBlockFrameReader reader;

    public MiuraReaderStandIn(Properties settings) throws IOException {
        super(settings);
        osVersion = settings.getProperty("os.version", "7-9");
        mpiVersion = settings.getProperty("mpi.version", "1-41");
        p2peStatus = Integer.parseInt(settings.getProperty("p2pe.status", "00"), 16);
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("config.")) {
                files.put(key.substring("config.".length()), ("version=" + settings.getProperty(key) + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * The lines the reader shows now.
     */
    public String[] getDisplay() {
        return display.clone();
    }

    @Override
    protected void connected() {
        reader = new IsoBlockFrameReader();
        rawExpected = 0;
    }

    @Override
    protected void received(byte[] message) throws IOException {
        int raw = Math.min(rawExpected, message.length);
        if (raw > 0) {
            receivedRaw(Arrays.copyOf(message, raw));
            message = Arrays.copyOfRange(message, raw, message.length);
        }
        reader.process(message);
        while (reader.hasCompleteFrame()) {
            handle(reader.getNextFrame().getInf());
        }
    }

    /**
     * Answers one APDU: CLA INS P1 P2 [Lc data...] [Le].
     */
    void handle(byte[] apdu) throws IOException {
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + lc) : new byte[0];
        int le = apdu.length == 5 ? apdu[4] & 0xFF : apdu.length > 5 + lc ? apdu[5 + lc] & 0xFF : 0;
        log.add(++handled + " " + ByteHelper.toHexString(Arrays.copyOf(apdu, 4)) + " " + commandName(cla << 8 | ins, p1));
        if (!handleSystem(cla << 8 | ins, p1, p2, data, le) && !cardCommands.handle(cla, ins, p1, p2, data)) {
            answer(new byte[0], 0x6D, 0x00);
        }
    }

    /**
     * Answers the system, display, file, log and P2PE commands.
     * @return false if it is none of these
     */
    private boolean handleSystem(int command, int p1, int p2, byte[] data, int le) throws IOException {
        switch (command) {
            case 0xD010: // system clock, set from E0{9A date, 9F21 time}
                clock = ByteHelper.toHexShortString(value(data, 0x9A)) + " " + ByteHelper.toHexShortString(value(data, 0x9F21));
                System.out.println("clock set to " + clock);
                answer(new byte[0], 0x90, 0x00);
                return true;
            case 0xD000: // reset: P1 01 restarts (applying uploaded images), 00 only reports the software
                if (p1 == 0x01) {
                    int status = restart();
                    answer(softwareInformation());
                    sendUnsolicited(template(0xE6, tlv(0xC3, new byte[]{(byte) status}), tlv(0xC4, text(status == 0x0C ? "OS restarted" : status == 0x0B ? "MPI restarted" : "Restarted"))));
                } else {
                    answer(softwareInformation());
                }
                return true;
            case 0xD062: // battery
                answer(batteryTemplate());
                return true;
            case 0xD002: // device information: key-value pairs
                answer(template(0xE1, keyValue(0xED, "Hardware", settings.getProperty("hardware", "M010")),
                        keyValue(0xED, "Serial", settings.getProperty("serial", "000-000000"))));
                return true;
            case 0xD001: { // configuration: each configuration file with its version
                List<TlvObject> items = new ArrayList<>();
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    if (file.getKey().toLowerCase().endsWith(".cfg")) {
                        items.add(keyValue(0xED, file.getKey(), fileVersion(file.getValue())));
                    }
                }
                answer(template(0xE1, items.toArray(new TlvObject[0])));
                return true;
            }
            case 0xDE01: // the contact EMV kernel's identification: 16 bytes, its hash in bytes 9 to 12
                answer(ByteHelper.fromHexString(setting("kernel.contact", "")), 0x90, 0x00);
                return true;
            case 0xDEC2: { // the contactless kernels, each with its hash
                List<TlvObject> kernels = new ArrayList<>();
                for (String key : new TreeSet<>(settings.stringPropertyNames())) {
                    if (key.startsWith("kernel.contactless.")) {
                        kernels.add(template(0xEF, tlv(0xDF0D, text(key.substring("kernel.contactless.".length()))), tlv(0xDF7F, ByteHelper.fromHexString(setting(key, "")))));
                    }
                }
                answer(template(0xE1, kernels.toArray(new TlvObject[0])));
                return true;
            }
            case 0xEEE0: // P2PE status
                answer(template(0xE1, tlv(0xDFAE01, new byte[]{(byte) p2peStatus})));
                return true;
            case 0xEEE1: // P2PE initialise: makes the key-loading files, then awaits the keys
                if ((p2peStatus & 0x80) != 0) {
                    answer(new byte[0], 0x9F, 0xE0);
                } else {
                    initialiseP2pe();
                    answer(new byte[0], 0x90, 0x00);
                }
                return true;
            case 0xEEE2: // P2PE import of the uploaded key files
                importKeys();
                return true;
            case 0xD201: { // display text: lines ended by CR, UTF-8 with P2 80, else CP1252
                Charset charset = (p2 & 0x80) != 0 ? StandardCharsets.UTF_8 : Charset.forName("windows-1252");
                display = new String(data, charset).split("\r");
                System.out.println("display: " + String.join(" | ", display));
                answer(new byte[0], 0x90, 0x00);
                return true;
            }
            case 0xD0E1: // log: P1 00 archives it to the file mpi.log, 01 removes it
                if (p1 == 0x00) {
                    files.put("mpi.log", text(String.join("\n", log) + "\n"));
                } else {
                    log.clear();
                    files.remove("mpi.log");
                }
                System.out.println(p1 == 0x00 ? "log archived to mpi.log" : "log removed");
                answer(new byte[0], 0x90, 0x00);
                return true;
            case 0x00A4: // select file: P1 00 to read, 01 to write
                selectFile(new String(data, StandardCharsets.US_ASCII), p1 == 0x01);
                return true;
            case 0x00B0: { // read binary: offset in P1 P2 (P1 bit 80: 3 bytes, the last one as data), Le bytes
                byte[] file = selectedFile == null ? null : files.get(selectedFile);
                int offset = (p1 & 0x80) != 0 ? (p1 & 0x7F) << 16 | p2 << 8 | data[0] & 0xFF : p1 << 8 | p2;
                if (file == null || offset > file.length) {
                    answer(new byte[0], 0x6A, 0x82);
                } else {
                    answer(Arrays.copyOfRange(file, offset, Math.min(file.length, offset + le)), 0x90, 0x00);
                }
                return true;
            }
            case 0x00D7: // stream binary: E0{DFA301 offset, DFA302 length, DFA303 timeout}, the raw bytes follow
                streamBinary(p1 == 0x01, ByteHelper.to32BitUnsignedInteger(value(data, 0xDFA301)), ByteHelper.to32BitUnsignedInteger(value(data, 0xDFA302)));
                return true;
            default:
                return false;
        }
    }

    /**
     * The name of a command, for the reader's log.
     */
    static String commandName(int command, int p1) {
        switch (command) {
            case 0xD0FF: return "abort";
            case 0xD010: return "system clock";
            case 0xD000: return p1 == 0x01 ? "restart" : "software information";
            case 0xD062: return "battery status";
            case 0xD002: return "device information";
            case 0xD001: return "configuration";
            case 0xDE01: return "EMV kernel hash";
            case 0xDEC2: return "contactless kernel hashes";
            case 0xEEE0: return "P2PE status";
            case 0xEEE1: return "P2PE initialise";
            case 0xEEE2: return "P2PE import";
            case 0xD201: return "display text";
            case 0xD0E1: return p1 == 0x00 ? "log archive" : "log remove";
            case 0x00A4: return "select file";
            case 0x00B0: return "read binary";
            case 0x00D7: return "stream binary";
            case 0xD060: return "card status";
            case 0xD061: return "keyboard status";
            case 0xD204: return "numeric entry";
            case 0xDED1: return "start transaction";
            case 0xDEC1: return "start contactless transaction";
            case 0xDED2: return "continue transaction";
            case 0xDED6: return "online PIN";
            case 0xD2E0: return "secure card data";
            default: return "unknown command";
        }
    }

    private TlvObject softwareInformation() {
        String os = "PROD".equalsIgnoreCase(settings.getProperty("os.type", "PROD")) ? "M000-PRODOS" : "M000-TESTOS";
        return template(0xE1, tlv(0x9F1E, text(settings.getProperty("serial", "000-000000").replace("-", ""))),
                keyValue(0xEF, os, osVersion), keyValue(0xEF, "M000-MPI", mpiVersion));
    }

    /**
     * Applies the uploaded software images (names with -MPI-Vx-y or -OS-Vx-y).
     * @return the device status: 0C after an OS image, 0B after an MPI image, else 0A
     */
    private int restart() {
        int status = 0x0A;
        for (String name : files.keySet()) {
            Matcher image = IMAGE_NAME.matcher(name);
            if (image.find()) {
                if (image.group(1).equalsIgnoreCase("OS")) {
                    osVersion = image.group(2);
                    status = 0x0C;
                } else {
                    mpiVersion = image.group(2);
                    status = Math.max(status, 0x0B);
                }
            }
        }
        System.out.println("restart: OS " + osVersion + ", MPI " + mpiVersion);
        return status;
    }

    private void initialiseP2pe() {
        String serial = settings.getProperty("serial", "000-000000").replace("-", "");
        String digits = ("0000000000" + serial).substring(serial.length());
        files.put("suggested-iksn.txt", text("FFFF" + digits + "000000"));
        files.put("prod-sign.crt", certificate("product signing " + settings.getProperty("os.type", "PROD") + " " + osVersion));
        files.put("terminal.crt", certificate("terminal " + serial + " " + settings.getProperty("hardware", "M010")));
        files.put("temp-keyload.crt", certificate("temporary key loading " + serial + " " + clock));
        p2peStatus = 0x01;
        System.out.println("P2PE initialised: awaiting keys");
    }

    private void importKeys() throws IOException {
        if ((p2peStatus & 0x01) == 0) {
            answer(new byte[0], 0x9F, 0xE2); // no key-loading key: not initialised
            return;
        }
        boolean sred = hasAll(SRED_KEY_FILES);
        boolean pin = hasAll(PIN_KEY_FILES);
        if (!files.containsKey("HSM.crt") || !sred && !pin) {
            answer(new byte[0], 0x9F, 0xE0);
            return;
        }
        p2peStatus = (sred ? 0x04 : 0) | (pin ? 0x02 : 0);
        System.out.println("P2PE keys imported: " + (sred ? "SRED " : "") + (pin ? "PIN" : ""));
        answer(new byte[0], 0x90, 0x00);
    }

    private boolean hasAll(String[] names) {
        for (String name : names) {
            if (!files.containsKey(name)) {
                return false;
            }
        }
        return true;
    }

    private void selectFile(String name, boolean write) throws IOException {
        if (!write && !files.containsKey(name)) {
            selectedFile = null;
            answer(new byte[0], 0x6A, 0x82);
            return;
        }
        selectedFile = name;
        written = write ? new ByteArrayOutputStream() : null;
        int size = write ? 0 : files.get(name).length;
        answer(template(0x6F, tlv(0x84, text(name)), tlv(0x80, new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size})));
    }

    private void streamBinary(boolean last, int offset, int length) throws IOException {
        if (written == null) {
            answer(new byte[0], 0x6A, 0x82);
        } else if (last) {
            byte[] file = written.toByteArray();
            files.put(selectedFile, file);
            System.out.println("file written: " + selectedFile + " (" + file.length + " bytes)");
            answer(template(0xE1, tlv(0xDFA304, md5(file))));
        } else if (offset != written.size()) {
            answer(new byte[0], 0x6A, 0x86);
        } else {
            rawExpected = length;
        }
    }

    private void receivedRaw(byte[] bytes) throws IOException {
        written.write(bytes, 0, bytes.length);
        rawExpected -= bytes.length;
        if (rawExpected == 0) {
            answer(new byte[0], 0x90, 0x00);
        }
    }

    /**
     * A file's version: its line version=..., else the start of its MD5.
     */
    static String fileVersion(byte[] content) {
        Matcher line = VERSION_LINE.matcher(new String(content, StandardCharsets.UTF_8));
        return line.find() ? line.group(1) : ByteHelper.toHexShortString(md5(content)).substring(0, 8);
    }

    static byte batteryStatus(String name) {
        switch (name == null ? "" : name.toLowerCase()) {
            case "unplugged":
                return 0x00;
            case "charging":
                return 0x01;
            case "full":
                return 0x02;
            case "critical":
                return (byte) 0xFF;
            default:
                return 0x42;
        }
    }

    private static byte[] certificate(String subject) {
        return text("-----BEGIN CERTIFICATE-----\n" + Base64.getEncoder().encodeToString(text("stand-in " + subject))
                + "\n-----END CERTIFICATE-----\n");
    }

    private static ConstructedTlv keyValue(int tag, String key, String value) {
        return template(tag, tlv(0xDF0D, text(key)), tlv(0xDF7F, text(value)));
    }

    /**
     * Sends a solicited answer: the response template, then 90 00.
     */
    public void answer(TlvObject response) throws IOException {
        answer(response.serialize(), 0x90, 0x00);
    }

    public void answer(byte[] data, int sw1, int sw2) throws IOException {
        sendBlocks(0x00, data, sw1, sw2);
    }

    private ConstructedTlv batteryTemplate() {
        return template(0xE1, tlv(0xDFA209, new byte[]{batteryStatus(setting("battery.status", ""))}),
                tlv(0xDFA20A, new byte[]{(byte) Integer.parseInt(settings.getProperty("battery.level", "100"))}));
    }

    /**
     * Changes a setting while the reader runs, as the world around a reader does (its charger plugged in or out, its
     * battery draining): a change of the battery is reported to the host unsolicited.
     */
    @Override
    public void change(String key, String value) throws IOException {
        settings.setProperty(key, value);
        if (key.startsWith("battery.")) {
            sendUnsolicited(batteryTemplate());
        }
    }

    /**
     * Sends an unsolicited message (PCB 0x40): the template, then 90 00.
     */
    public void sendUnsolicited(TlvObject message) throws IOException {
        sendBlocks(0x40, message.serialize(), 0x90, 0x00);
    }

    /**
     * Starts the stand-in with its settings file, then KEY=VALUE settings that replace the file's.
     */
    public static void main(String[] args) throws IOException {
        MiuraReaderStandIn standIn = new MiuraReaderStandIn(settings(args));
        System.out.println("Miura reader stand-in on port " + standIn.getPort() + "; KEY=VALUE lines typed here change its settings");
        standIn.console();
        standIn.run();
    }
}
