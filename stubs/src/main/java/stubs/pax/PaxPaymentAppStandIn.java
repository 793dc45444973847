/*
 * Stand-in for a PAX terminal's payment app (BroadPOS), which the PAX driver reaches through POSLink (see PosLink).
 * It listens on the loopback link and answers each request from the request's own data and from its settings file
 * (pax-terminal.properties): the terminal's serial number, versions and configuration files, the card that the
 * cardholder presents (chip, contactless, swipe) with its EMV data, the PIN typed, what is typed on the secure
 * keyboard, and the printer's state. It asks the driver on the way as the real app does (the application to choose,
 * the PIN pad's keys, the secure keyboard's keys) and prints what it shows and prints.
 */
package stubs.pax;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import stubs.link.LoopbackStandIn;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static stubs.card.CardHelper.issuerApplicationData;
import static stubs.card.CardHelper.md5;
import static stubs.card.CardHelper.sha256;
import static stubs.card.CardHelper.text;

public class PaxPaymentAppStandIn extends LoopbackStandIn {

    static final String OK = "000000";
    static final String TIMEOUT = "100001";
    static final String ABORTED = "100002";
    static final String ERROR = "100010";

    /** The authorisation result's index: approved, declined, go online. */
    static final String APPROVED_INDEX = "0";
    static final String DECLINED_INDEX = "1";
    static final String ONLINE_INDEX = "2";

    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private boolean kiosk;
    private int keyCounter;
    int transactionCounter;

    /** The transaction running: its request's fields, and the card's state in it. */
    Map<String, String> transaction = new LinkedHashMap<>();
    String aid;
    private String label;
    String cvmResults = "3F0000";
    boolean cardInserted;
    final StringBuilder manualData = new StringBuilder();
    String manualPan;

    public PaxPaymentAppStandIn(Properties settings) throws IOException {
        super(settings);
        kiosk = Boolean.parseBoolean(settings.getProperty("kiosk", "false"));
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("config.")) {
                files.put(key.substring("config.".length()), settings.getProperty(key).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        PaxPaymentAppStandIn app = new PaxPaymentAppStandIn(settings(args));
        System.out.println("PAX payment app stand-in on port " + app.getPort());
        app.run();
    }

    String setting(String key) {
        return settings.getProperty(key, "");
    }

    @Override
    protected void received(byte[] message) throws IOException {
        Map<String, String> result = handle(PosLink.decode(message));
        if (result != null) {
            result.put(PosLink.TYPE, "result");
            send(result);
        }
    }

    private void send(Map<String, String> message) throws IOException {
        device.send(PosLink.encode(message));
    }

    void event(String name, String... fields) throws IOException {
        Map<String, String> event = new LinkedHashMap<>();
        event.put(PosLink.TYPE, "event");
        event.put("name", name);
        send(with(event, fields));
    }

    /**
     * Waits for the driver's answer of the type; an abort (or any other request) ends the wait with null.
     */
    Map<String, String> await(String type) throws IOException {
        Map<String, String> message = PosLink.decode(device.receive());
        return type.equals(message.get(PosLink.TYPE)) ? message : null;
    }

    static Map<String, String> result(String code, String text, String... fields) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("resultCode", code);
        result.put("resultTxt", text);
        return with(result, fields);
    }

    /**
     * The message with the fields added (key, value, ...), those without a value left out.
     */
    static Map<String, String> with(Map<String, String> message, String... fields) {
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                message.put(fields[i], fields[i + 1]);
            }
        }
        return message;
    }

    Map<String, String> handle(Map<String, String> request) throws IOException {
        String type = request.get(PosLink.TYPE);
        switch (type) {
            case "abort":
                return null; // nothing runs that the abort could end
            case "serial":
                return result(OK, "OK", "serial", setting("serial"));
            case "version":
                return result(OK, "OK", "broadPosVersion", setting("broadpos.version"), "osVersion", setting("paydroid.version"));
            case "checksum": {
                byte[] file = files.get(request.get("file"));
                return file == null ? result(ERROR, "FILE NOT FOUND " + request.get("file")) : result(OK, "OK", "checksum", ByteHelper.toHexShortString(md5(file)).toLowerCase(Locale.ROOT));
            }
            case "updateConfig":
                return updateConfig(request);
            case "setKioskMode":
                kiosk = Boolean.parseBoolean(request.get("enable"));
                System.out.println("kiosk mode " + (kiosk ? "on" : "off"));
                return result(OK, "OK");
            case "kioskMode":
                return result(OK, "OK", "kiosk", String.valueOf(kiosk));
            case "printerWidth":
                return result(OK, "OK", "available", String.valueOf(List.of(setting("printer.models").split(",")).contains(request.get("model"))));
            case "print":
                return print(request);
            default:
                return PaxCardSide.handle(this, type, request);
        }
    }

    private Map<String, String> updateConfig(Map<String, String> request) throws IOException {
        Map<String, byte[]> received = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(request.get("data"))))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    received.put(entry.getName().substring(entry.getName().lastIndexOf('/') + 1), zip.readAllBytes());
                }
            }
        } catch (IllegalArgumentException | IOException e) {
            return result(ERROR, "INVALID CONFIG FILE " + request.get("file"));
        }
        if (received.isEmpty()) {
            return result(ERROR, "INVALID CONFIG FILE " + request.get("file"));
        }
        files.putAll(received);
        System.out.println("configuration updated from " + request.get("file") + ": " + received.keySet());
        return result(OK, "OK");
    }

    private Map<String, String> print(Map<String, String> request) {
        String status = setting("printer.status");
        switch (status) {
            case "cover-open":
                return result("200001", "PRINTER COVER OPEN");
            case "paper-out":
                return result("200002", "PRINTER OUT OF PAPER");
            case "overheated":
                return result("200009", "PRINTER OVER HEATS");
            default:
                break;
        }
        if (request.containsKey("image")) {
            String[] size = request.get("image").split("x");
            byte[] data = Base64.getDecoder().decode(request.getOrDefault("data", ""));
            if (data.length == 0 || data.length != Integer.parseInt(size[0]) * Integer.parseInt(size[1]) * 4) {
                return result(ERROR, "INVALID IMAGE");
            }
            int dots = 0; // the pixels printed black: opaque and dark
            for (int i = 0; i < data.length; i += 4) {
                dots += (data[i] & 0xFF) >= 128 && (data[i + 1] & 0xFF) + (data[i + 2] & 0xFF) + (data[i + 3] & 0xFF) < 384 ? 1 : 0;
            }
            System.out.println("[printed image " + request.get("image") + ", " + dots + " dots]");
        } else {
            for (String line : request.get("text").split("\n", -1)) {
                System.out.println("| " + line.replaceAll("\\[[a-z /0-9]*\\]", ""));
            }
        }
        if (Boolean.parseBoolean(request.get("cut"))) {
            System.out.println("[paper cut]");
        }
        return result(OK, "OK");
    }

    // ---- what the card side (PaxCardSide) shares: keys, the card's data elements, the transaction's state ----

    /** The next key serial number: the setting's, counted up. */
    String nextKsn() {
        String base = setting("ksn");
        String counter = String.format("%05X", ++keyCounter);
        return base.substring(0, base.length() - 5) + counter;
    }

    /** Card data encrypted under the key of the KSN (SRED). */
    static String encrypt(String ksn, String data) {
        return ByteHelper.toHexShortString(sha256(text(ksn + ":" + data)));
    }

    void startTransaction(Map<String, String> request) {
        transaction = new LinkedHashMap<>(request);
        transactionCounter++;
    }

    void chooseApplication(String aid, String label) {
        this.aid = aid;
        this.label = label;
    }

    /**
     * The EMV data of the tags asked for (a string of BER tags in hex), in their order, of those that the card and
     * the terminal have now: the application, the cardholder, the amount and currency, the verification, and the
     * cryptogram with its type (CID) and the issuer application data if there is one (the second after an ARQC).
     */
    String emvData(String tagList, String cid, String cryptogram, boolean afterArqc) {
        String pan = setting("card.pan");
        String expiry = setting("card.expiry");
        Map<String, String> values = new LinkedHashMap<>();
        values.put("4F", aid);
        values.put("84", aid);
        values.put("9F06", aid);
        values.put("50", ByteHelper.toHexShortString(label.getBytes(StandardCharsets.ISO_8859_1)));
        values.put("5F20", ByteHelper.toHexShortString(setting("card.name").getBytes(StandardCharsets.ISO_8859_1)));
        values.put("5F24", expiry + "31");
        values.put("5F25", "200101");
        values.put("5F34", "01");
        values.put("5F28", setting("card.country"));
        values.put("5F2D", ByteHelper.toHexShortString(setting("card.languages").getBytes(StandardCharsets.US_ASCII)));
        values.put("82", "1980");
        values.put("95", cvmResults.startsWith("02") ? "0000048000" : "0000008000");
        values.put("9A", LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")));
        values.put("9C", "00");
        values.put("5F2A", String.format("%04d", Integer.parseInt(transaction.getOrDefault("currency", "978"))));
        values.put("9F02", String.format("%012d", new BigInteger(transaction.getOrDefault("amount", "0"))));
        values.put("9F03", String.format("%012d", new BigInteger(transaction.getOrDefault("cashback", "0"))));
        values.put("9F1A", "0276");
        values.put("9F33", "E0F8C8");
        values.put("9F34", cvmResults);
        values.put("9F35", "22");
        values.put("9F36", String.format("%04X", transactionCounter));
        values.put("9F37", ByteHelper.toHexShortString(sha256(text("UN" + transactionCounter))).substring(0, 8));
        values.put("9F1E", ByteHelper.toHexShortString(setting("serial").getBytes(StandardCharsets.US_ASCII)));
        if (aid.startsWith("A000000003") && "CONTACTLESS".equals(transaction.get("entryMode"))) {
            String cvm = setting("card.cvm");
            values.put("9F6C", cvm.equals("online-pin") ? "8000" : cvm.equals("signature") ? "4000" : "0000");
        }
        if (cid != null) {
            values.put("9F27", cid);
            values.put("9F10", ByteHelper.toHexShortString(issuerApplicationData(Integer.parseInt(cid, 16), afterArqc, ByteHelper.fromHexString(cvmResults))));
            values.put("9F26", cryptogram);
        }
        List<TlvObject> tlv = new ArrayList<>();
        for (String tag : tags(tagList)) {
            if (values.get(tag) != null) {
                tlv.add(new PrimitiveTlv(ByteHelper.fromHexString(tag), ByteHelper.fromHexString(values.get(tag))));
            }
        }
        return ByteHelper.toHexShortString(TLVHelper.serializeFlatTlvObjects(tlv.toArray(new TlvObject[0])));
    }

    /** The BER tags of a tag list in hex ("5F2A9F02..."). */
    static List<String> tags(String tagList) {
        List<String> tags = new ArrayList<>();
        byte[] bytes = ByteHelper.fromHexString(tagList == null ? "" : tagList);
        for (int i = 0; i < bytes.length; ) {
            int start = i;
            if ((bytes[i++] & 0x1F) == 0x1F) {
                while (i < bytes.length && (bytes[i++] & 0x80) != 0) {
                    // a subsequent tag byte follows
                }
            }
            tags.add(ByteHelper.toHexShortString(java.util.Arrays.copyOfRange(bytes, start, i)));
        }
        return tags;
    }
}
