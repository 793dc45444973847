/*
 * Stand-in for a Verifone VIPA terminal (P400, M400, E355, VX820), reached by the host through the loopback link
 * (stubs.link.LoopbackCommunicationModule). It reads the host's block frames (NAD PCB LEN INF LRC; a PCB with bit 01
 * is followed by more blocks of the same APDU) and the raw chunks of a file upload, and answers each APDU: solicited
 * frames (PCB 00) or unsolicited ones (PCB 40), INF = BER-TLV data then SW1 SW2, longer answers chained (PCB bit 01).
 * Everything it answers comes from the command's own data and from its settings file (vipa-terminal.properties): the
 * model, serial number, versions, battery, the files it holds, the card presented and what the cardholder does.
 * The system, file, display and cardholder-choice commands are answered here; the card, transaction, PIN, card data
 * and barcode commands by VipaCardCommands.
 */
package stubs.vipa;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.IsoBlockFrameReader;
import io.mpos.specs.iso7816.IsoBlockFrame;
import stubs.link.LoopbackStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.card.CardHelper.md5;
import static stubs.card.CardHelper.template;
import static stubs.card.CardHelper.text;
import static stubs.card.CardHelper.tlv;
import static stubs.card.CardHelper.value;

public class VipaTerminalStandIn extends LoopbackStandIn {

    /** An uploaded package that the terminal installs: vipa_VERSION.tgz (VIPA), os_VERSION.tgz (the OS). */
    private static final Pattern PACKAGE = Pattern.compile("(?i)^(vipa|os)_(.+)\\.(tgz|tar)$");

    final VipaCardCommands cardCommands = new VipaCardCommands(this);

    /** The terminal's files by name, without the drive (I:1/cardapp.cfg is cardapp.cfg). */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The terminal's log: a line per command it handled. */
    private final List<String> log = new ArrayList<>();

    private String selectedFile;
    private String uploading;
    private int rawExpected;
    private ByteArrayOutputStream chained;
    private IsoBlockFrameReader reader;

    public VipaTerminalStandIn(Properties settings) throws IOException {
        super(settings);
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("file.") && !settings.getProperty(key).isEmpty()) { // file.NAME= : the terminal has no NAME
                files.put(key.substring("file.".length()), text(settings.getProperty(key)));
            }
        }
    }

    /**
     * The content of a file the terminal holds, or null.
     */
    public byte[] file(String name) {
        return files.get(fileName(name));
    }

    @Override
    protected void connected() {
        reader = new IsoBlockFrameReader();
        rawExpected = 0;
        chained = null;
    }

    @Override
    protected void received(byte[] message) throws IOException {
        if (rawExpected > 0) {
            receivedChunk(message);
            return;
        }
        reader.process(message);
        while (reader.hasCompleteFrame()) {
            received(reader.getNextFrame());
        }
    }

    /**
     * Joins the blocks of a chained APDU: the first holds the header and the first part of the data.
     */
    private void received(IsoBlockFrame frame) throws IOException {
        boolean more = (frame.getPcb() & 0x01) != 0;
        if (chained == null && !more) {
            handle(frame.getInf(), false);
            return;
        }
        if (chained == null) {
            chained = new ByteArrayOutputStream();
        }
        chained.writeBytes(frame.getInf());
        if (!more) {
            byte[] apdu = chained.toByteArray();
            chained = null;
            handle(apdu, true);
        }
    }

    /**
     * Answers one APDU: CLA INS P1 P2 [Lc data] [Le]; a chained one has all the bytes after its header as data.
     */
    void handle(byte[] apdu, boolean wasChained) throws IOException {
        int command = (apdu[0] & 0xFF) << 8 | apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
        byte[] data = wasChained ? Arrays.copyOfRange(apdu, 5, apdu.length)
                : apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + lc)) : new byte[0];
        int le = apdu.length == 5 ? apdu[4] & 0xFF : apdu.length > 5 + lc ? apdu[5 + lc] & 0xFF : 0;
        log.add(log.size() + 1 + " " + ByteHelper.toHexString(Arrays.copyOf(apdu, 4)));
        Matcher installed = PACKAGE.matcher(uploading == null ? "" : uploading);
        // Installing here only records the version taken from the file name and never reads the
        // package, while a real terminal applies what the package holds.
        if (installed.matches() && !(command == 0x00A5 && p1 == 0x04)) { // no more appended: the package's upload is whole
            settings.setProperty(installed.group(1).equalsIgnoreCase("vipa") ? "vipa.version" : "os.version", installed.group(2));
            System.out.println("installed " + installed.group(1) + " " + installed.group(2));
            uploading = null;
        }
        if (!handleSystem(command, p1, p2, data, le) && !cardCommands.handle(command, p1, p2, data)) {
            answer(new byte[0], 0x6D, 0x00);
        }
    }

    /**
     * Answers the system, file, display and cardholder-choice commands.
     * @return false if it is none of these
     */
    private boolean handleSystem(int command, int p1, int p2, byte[] data, int le) throws IOException {
        switch (command) {
            case 0xD000: // information: EE{serial, model, OS version, OS_DATE key and value} EF{VIPA version}
                answerItems(template(0xEE, tlv(0x9F1E, text(setting("serial", "275-000-001"))), tlv(0xDF0D, text(setting("model", "P400"))),
                                tlv(0xDF7F, text(setting("os.version", "release-30410300"))), tlv(0xDF8106, text("OS_DATE")),
                                tlv(0xDF8107, text(setting("os.date", "2024-05-02")))),
                        template(0xEF, tlv(0xDF7F, text(setting("vipa.version", "6.6.1.16")))));
                return true;
            case 0xD062: // battery: 00 present, 03 state, 06 09 full charge, 06 0A charge now, 02 00 power source
                answer(tlv(0xDFA209, battery(p1, p2)));
                return true;
            case 0x00A4: { // select file
                String name = fileName(new String(data, StandardCharsets.US_ASCII));
                byte[] file = files.get(name);
                if (file == null) {
                    answer(new byte[0], 0x9F, 0x13);
                } else {
                    selectedFile = name;
                    answer(template(0x6F, tlv(0x80, ByteHelper.intTo32BitArray(file.length))));
                }
                return true;
            }
            case 0x00B1: { // read the selected file at once: E0{DFDE7C length}
                byte[] file = selectedFile == null ? null : files.get(selectedFile);
                int length = ByteHelper.to32BitUnsignedInteger(value(data, 0xDFDE7C));
                answer(file == null ? new byte[0] : Arrays.copyOf(file, Math.min(length, file.length)), file == null ? 0x9F : 0x90, file == null ? 0x13 : 0x00);
                return true;
            }
            case 0x00B0: { // read binary: offset in P1 P2 (P1 bit 80: three bytes, the last one as data), Le bytes
                byte[] file = selectedFile == null ? null : files.get(selectedFile);
                int offset = (p1 & 0x80) != 0 ? (p1 & 0x7F) << 16 | p2 << 8 | data[0] & 0xFF : p1 << 8 | p2;
                if (file == null || offset > file.length) {
                    answer(new byte[0], 0x6A, 0x82);
                } else {
                    answer(Arrays.copyOfRange(file, offset, Math.min(file.length, offset + le)), 0x90, 0x00);
                }
                return true;
            }
            case 0x00C0: { // file information: 6F{80 size, 88 MD5}
                byte[] file = files.get(fileName(new String(data, StandardCharsets.US_ASCII)));
                if (file == null) {
                    answer(new byte[0], 0x9F, 0x13);
                } else {
                    answer(template(0x6F, tlv(0x80, ByteHelper.intTo32BitArray(file.length)), tlv(0x88, md5(file))));
                }
                return true;
            }
            case 0x00A5: { // upload: 6F{84 name, 80 chunk length}, P1 05 a new file, 04 appended; the raw chunk follows
                uploading = fileName(new String(value(data, 0x84), StandardCharsets.US_ASCII));
                rawExpected = ByteHelper.to32BitUnsignedInteger(value(data, 0x80));
                if (p1 == 0x05) {
                    files.put(uploading, new byte[0]);
                }
                answer(new byte[0], 0x90, 0x00);
                return true;
            }
            case 0x00AA: { // rename: "old|new"
                String[] names = new String(data, StandardCharsets.US_ASCII).split("\\|", 2);
                byte[] file = files.remove(fileName(names[0]));
                if (file == null) {
                    answer(new byte[0], 0x9F, 0x13);
                } else {
                    files.put(fileName(names[1]), file);
                    System.out.println("renamed " + names[0] + " to " + names[1]);
                    answer(new byte[0], 0x90, 0x00);
                }
                return true;
            }
            case 0xD2D0: // language: 5F2D "ENG"
                System.out.println("language: " + new String(value(data, 0x5F2D), StandardCharsets.US_ASCII));
                answer(new byte[0], 0x90, 0x00);
                return true;
            case 0xC001: // contactless reader: 9F50 while it is not ready
                answer(new byte[0], "ready".equals(setting("contactless", "ready")) ? 0x90 : 0x9F, "ready".equals(setting("contactless", "ready")) ? 0x00 : 0x50);
                return true;
            case 0xDD10: // date and time: E0{9A, 9F21}
                // The date and time are only printed; a real terminal sets its clock to them.
                System.out.println("clock set to " + ByteHelper.toHexShortString(value(data, 0x9A)) + " " + ByteHelper.toHexShortString(value(data, 0x9F21)));
                answer(new byte[0], 0x90, 0x00);
                return true;
            case 0xD201: // P1 01: the idle screen; 00: lines of text, each TAB text CR (an empty one TAB CR CR)
                System.out.println(p1 == 0x01 ? "display: idle screen" : "display: " + new String(data, StandardCharsets.UTF_8).replaceFirst("^\t", "").replace("\t", " | ").replace("\r", ""));
                answer(new byte[0], 0x90, 0x00);
                return true;
            case 0xD2E0: // HTML page: E0{DFAA01 page, (DFAA02 key, DFAA03 value)...}
                page(data);
                return true;
            case 0xD203: // list: (DFA202 id, DFA203 text)..., DFA211 title; the choice's id
                list(data);
                return true;
            case 0xD2F1: // number entry: E0{DFA206 prompts, DFB005 mode, DF8306 minimum, [DF8305 maximum], [DF8301 default]}
                number(data);
                return true;
            case 0xD005: // log: P1 01 archives it to vipa.log, 00 deletes it; 6F{84 file name}
                if (p1 == 0x01) {
                    files.put("vipa.log", text(String.join("\n", log) + "\n"));
                } else {
                    log.clear();
                    files.remove("vipa.log");
                }
                System.out.println(p1 == 0x01 ? "log archived to vipa.log" : "log deleted");
                answer(template(0x6F, tlv(0x84, text("vipa.log"))));
                return true;
            case 0xD064: // log level
                System.out.println("log level " + p1);
                answer(new byte[0], 0x90, 0x00);
                return true;
            default:
                return false;
        }
    }

    private byte[] battery(int p1, int p2) {
        boolean present = !setting("model", "P400").startsWith("P400") && !setting("model", "P400").equals("VX820");
        int capacity = Integer.parseInt(setting("battery.capacity", "2000"));
        if (p1 == 0x00) {
            return new byte[]{(byte) (present ? 1 : 0)};
        } else if (p1 == 0x03) {
            int state = Arrays.asList("full", "charging", "warning").indexOf(setting("battery.state", "charging")) + 1;
            return new byte[]{(byte) (state == 0 ? 0xFF : state)};
        } else if (p1 == 0x06) {
            int level = p2 == 0x09 ? capacity : capacity * Integer.parseInt(setting("battery.level", "80")) / 100;
            return new byte[]{(byte) (level >> 8), (byte) level};
        }
        return new byte[]{(byte) ("supply".equals(setting("power", "supply")) ? 1 : 0)};
    }

    /**
     * A chunk of the file being uploaded; the upload's answer follows it (unsolicited 6F{80 size}).
     */
    private void receivedChunk(byte[] chunk) throws IOException {
        byte[] file = files.getOrDefault(uploading, new byte[0]);
        byte[] joined = Arrays.copyOf(file, file.length + chunk.length);
        System.arraycopy(chunk, 0, joined, file.length, chunk.length);
        files.put(uploading, joined);
        rawExpected = Math.max(0, rawExpected - chunk.length);
        if (rawExpected == 0) {
            System.out.println("file " + uploading + ": " + joined.length + " bytes");
            sendUnsolicited(template(0x6F, tlv(0x80, ByteHelper.intTo32BitArray(joined.length))));
        }
    }

    /**
     * An HTML page: the acknowledgement, then the cardholder's answer (DFAA05), with the tip typed as DFAA02/DFAA03.
     */
    private void page(byte[] data) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String page = "";
        String key = null;
        for (TlvObject item : ((ConstructedTlv) TlvObject.deserialize(data)).getItems()) {
            String text = new String(((PrimitiveTlv) item).getValue(), StandardCharsets.UTF_8);
            int tag = ByteHelper.to32BitUnsignedInteger(item.getTagBytes());
            if (tag == 0xDFAA01) {
                page = text;
            } else if (tag == 0xDFAA02) {
                key = text;
            } else if (tag == 0xDFAA03 && key != null) {
                fields.put(key, text);
            }
        }
        System.out.println("page " + page + ": " + fields);
        answer(new byte[0], 0x90, 0x00);
        // The cardholder's answer comes from the settings at once; a real terminal waits for a
        // person at the page.
        String answer = page.equals("dcc.html") ? setting("dcc", "converted")
                : page.endsWith("tip_choice.html") ? setting("tip.choice", "2")
                : page.endsWith("tip_confirmation.html") ? setting("tip.confirm", "yes")
                : page.endsWith("tip_input.html") ? setting("tip.amount", "150") : "shown";
        if (answer.equals("cancel")) {
            answer(tlv(0xDFAA05, new byte[]{0x1B}));
        } else if (page.endsWith("tip_input.html")) {
            answerItems(tlv(0xDFAA02, text("amount")), tlv(0xDFAA03, text(answer)), tlv(0xDFAA05, new byte[]{0x0D}));
        } else {
            int code = Arrays.asList("timeout", "original", "converted").indexOf(answer);
            answer(tlv(0xDFAA05, new byte[]{(byte) (code >= 0 ? code : answer.matches("\\d") ? Integer.parseInt(answer) : 1)}));
        }
    }

    /**
     * A list: the cardholder picks the entry whose text is the setting choice (or its number), cancels or lets it time out.
     */
    private void list(byte[] data) throws IOException {
        List<String> entries = new ArrayList<>();
        for (TlvObject item : TlvObject.deserializeList(data)) {
            if (Arrays.equals(item.getTagBytes(), ByteHelper.intToStrippedByteArray(0xDFA203))) {
                entries.add(new String(((PrimitiveTlv) item).getValue(), StandardCharsets.UTF_8));
            }
        }
        // No one picks here: the setting choice stands in for the cardholder's pick on a real
        // terminal.
        String choice = setting("choice", "1");
        System.out.println("list " + entries + ", chosen: " + choice);
        int index = choice.matches("\\d+") ? Integer.parseInt(choice) : entries.indexOf(choice) + 1;
        if (choice.equals("cancel")) {
            answer(new byte[0], 0x9F, 0x43);
        } else if (index < 1 || index > entries.size()) {
            answer(new byte[0], 0x90, 0x00); // no choice in time
        } else {
            answer(tlv(0xDFA202, new byte[]{(byte) index}));
        }
    }

    /**
     * A number: the digits of the setting number (the default when it is empty), cut to the maximum length.
     */
    private void number(byte[] data) throws IOException {
        // The typed number comes from the setting number, not from keys pressed on the terminal.
        String number = setting("number", "42");
        byte[] maximum = value(data, 0xDF8305);
        byte[] byDefault = value(data, 0xDF8301);
        if (number.equals("cancel")) {
            answer(new byte[0], 0x9F, 0x43);
            return;
        }
        if (number.isEmpty()) {
            number = new String(byDefault, StandardCharsets.US_ASCII);
        }
        if (maximum.length > 0 && number.length() > maximum[0]) {
            number = number.substring(0, maximum[0]);
        }
        System.out.println("number typed: " + number);
        answer(tlv(0xDF8301, text(number)));
    }

    static String fileName(String name) {
        return name.replaceFirst("^[A-Za-z]:\\d+/", "");
    }

    /**
     * Sends a solicited answer: the object, then 90 00.
     */
    void answer(TlvObject response) throws IOException {
        answer(response.serialize(), 0x90, 0x00);
    }

    /**
     * Sends a solicited answer of several top-level objects.
     */
    void answerItems(TlvObject... items) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (TlvObject item : items) {
            data.writeBytes(item.serialize());
        }
        answer(data.toByteArray(), 0x90, 0x00);
    }

    void answer(byte[] data, int sw1, int sw2) throws IOException {
        sendBlocks(0x00, data, sw1, sw2);
    }

    /**
     * Sends an unsolicited message (PCB 40): the object, then 90 00.
     */
    void sendUnsolicited(TlvObject message) throws IOException {
        sendBlocks(0x40, message == null ? new byte[0] : message.serialize(), 0x90, 0x00);
    }

    /**
     * Starts the stand-in with its settings file, then KEY=VALUE settings that replace the file's.
     */
    public static void main(String[] args) throws IOException {
        VipaTerminalStandIn standIn = new VipaTerminalStandIn(settings(args));
        System.out.println("VIPA terminal stand-in (" + standIn.setting("model", "P400") + ") on port " + standIn.getPort()
                + "; KEY=VALUE lines typed here change its settings");
        standIn.console();
        standIn.run();
    }
}
