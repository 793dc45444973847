/*
 * Stand-in for a Verifone E105 card reader (the audio-jack PIN pad), reached by the host through the loopback link
 * (stubs.link.LoopbackCommunicationModule). It reads the host's frames [CLA][INS][SC][P2][data] (the commands of
 * com.verifone.vmf.ijack.IJackCommand; CLA 23 card detection; SYSTEM INS 09 the clock; CLA 92 the host's answers to
 * its callbacks) and answers [SW1][SW2][payload]: SW1 90 done, 91 a callback the host answers, 98-9E a PIN digit
 * count, 64/65/66 error, aborted, timeout. Everything it answers comes from the command's own data and from its
 * settings file (verifone-e105.properties): its details, battery and key serial numbers, the EMV configuration it
 * holds (changed by signed writes while it runs), the card presented and what the card and the cardholder do.
 * Each connection starts with the reader switched on and no card inserted.
 */
package stubs.verifone;

import com.verifone.vmf.ijack.IJackCommand;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import stubs.card.CardHelper;
import stubs.link.LoopbackStandIn;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static stubs.card.CardHelper.clearPinBlock;
import static stubs.card.CardHelper.compressed;
import static stubs.card.CardHelper.issuerApplicationData;
import static stubs.card.CardHelper.mask;
import static stubs.card.CardHelper.sha256;
import static stubs.card.CardHelper.template;
import static stubs.card.CardHelper.text;
import static stubs.card.CardHelper.tlv;
import static stubs.card.CardHelper.value;

public class VerifoneE105StandIn extends LoopbackStandIn {

    private static final byte[] NONE = new byte[0];

    /** What the reader waits for the host to answer. */
    private enum Callback { NONE, APPLICATION, CARDHOLDER, PIN_RETRY }

    /** The EMV configuration it holds, by the name the driver reads it under: terminal, aid.*, capkey.*. */
    private final Map<String, byte[]> configuration = new LinkedHashMap<>();
    private Iterator<Map.Entry<String, byte[]>> listing;

    private boolean on;
    private boolean cardIn;
    private boolean active;
    private long removalAt;
    private int ksnCounter;
    private int atc;
    private byte[] authAnswer;
    /** The transaction running: the start command's data, the application chosen, what the reader waits for. */
    private byte[] start;
    private String[] application;
    private Callback waiting = Callback.NONE;
    private int pinTries;
    private byte[] pinBlock;
    private byte[] cvmResults;
    private byte[] sredKsn;

    public VerifoneE105StandIn(Properties settings) throws IOException {
        super(settings);
        store(ByteHelper.fromHexString(setting("config.terminal", "")), "terminal");
        for (String kind : new String[]{"aid", "capkey"}) {
            for (String record : setting("config." + kind + "s", "").split(",")) {
                store(ByteHelper.fromHexString(record.trim()), kind);
            }
        }
    }

    @Override
    protected void connected() {
        on = true;
        cardIn = active = false;
        start = null;
        waiting = Callback.NONE;
    }

    @Override
    protected void received(byte[] frame) throws IOException {
        try {
            handle(frame);
        } catch (RuntimeException malformed) {
            System.out.print(malformed + ": ");
            answer(0x67, 0x00);
        }
    }

    void handle(byte[] frame) throws IOException {
        int cla = frame[0] & 0xFF;
        if (cla == 0x92) {
            callbackAnswer(value(Arrays.copyOfRange(frame, 2, frame.length), 0xDF7F), value(Arrays.copyOfRange(frame, 2, frame.length), 0xDF75));
            return;
        }
        byte[] data = Arrays.copyOfRange(frame, 4, frame.length);
        if (cla == 0x23) {
            System.out.print("CARD_DETECT " + (frame[1] == 0 ? "mode " : "poll ") + (frame[3] & 0xFF) + ": ");
            if (frame[1] == 0) {
                answer(0x90, 0x00);
            } else {
                poll(frame[3] & 0xFF);
            }
            return;
        }
        if (frame[0] == IJackCommand.SYSTEM_TURN_ON.getCommandMessage().getCLA() && frame[1] == 0x09) {
            byte[] time = value(data, 0xD0);
            System.out.print(String.format("SET_TIME %02d%02d-%02d-%02d %02d:%02d:%02d: ", time[0], time[1], time[2], time[3], time[4], time[5], time[6]));
            answer(on ? 0x90 : 0x64, 0x00);
            return;
        }
        IJackCommand command = command(frame);
        System.out.print((command == null ? "unknown " + ByteHelper.toHexShortString(Arrays.copyOf(frame, 2)) : command) + ": ");
        if (command == null) {
            answer(0x6D, 0x00);
        } else if (!on && command != IJackCommand.SYSTEM_TURN_ON) {
            answer(0x64, 0x00);
        } else {
            handle(command, frame[2], frame[3], data);
        }
    }

    private void handle(IJackCommand command, byte secureChannel, byte p2, byte[] data) throws IOException {
        switch (command) {
            case SYSTEM_TURN_ON:
            case SYSTEM_TURN_OFF:
                on = command == IJackCommand.SYSTEM_TURN_ON;
                active &= on;
                answer(0x90, 0x00);
                break;
            case SYSTEM_ABORT:
                start = null;
                waiting = Callback.NONE;
                answer(0x65, 0x00);
                break;
            case SYSTEM_AUTH_STEP_1:
                authAnswer = hmac(data);
                answer(0x90, 0x00, authAnswer, nextKsn("e2e.ksn"));
                break;
            case SYSTEM_AUTH_STEP_2:
                if (authAnswer == null) {
                    answer(0x64, 0x00);
                } else {
                    answer(0x90, 0x00, hmac(ByteHelper.append(authAnswer, data)));
                }
                break;
            case SYSTEM_GET_CONFIG:
                answer(0x90, 0x00, details(Arrays.copyOfRange(data, 2, data.length)).serialize()); // F3 len, then tag-length pairs
                break;
            case SYSTEM_GET_STATUS:
                answer(0x90, 0x00, template(0xF0, tlv(0xD2, new byte[9]), tlv(0xD4, new byte[]{(byte) Integer.parseInt(setting("battery.level", "50")),
                        (byte) (setting("battery.status", "unplugged").equals("charging") ? 0x01 : 0x03)})).serialize());
                break;
            case SYSTEM_GET_KSN_PED:
            case SYSTEM_GET_KSN_SRED:
            case SYSTEM_GET_KSN_E2E:
                answer(0x90, 0x00, ByteHelper.fromHexString(setting(new String[]{"pin", "sred", "e2e"}[p2] + ".ksn", "")));
                break;
            case SMARTCARD_DETECT:
                cardIn |= setting("card.type", "chip").equals("chip");
                answer(cardIn ? 0x90 : 0x64, active ? 0x04 : 0x00);
                break;
            case SMARTCARD_ACTIVATE:
                active = cardIn;
                answer(cardIn ? 0x90 : 0x64, 0x00);
                break;
            case SMARTCARD_DEACTIVE:
            case SMARTCARD_DISABLE:
                active = false;
                answer(0x90, 0x00);
                break;
            case EMV_GET_CONFIG:
                answer(0x90, 0x00, configuration.containsKey("terminal") ? hash(configuration.get("terminal")) : NONE);
                break;
            case EMV_SET_CONFIG:
                write(secureChannel, data, "terminal");
                break;
            case EMV_APP_GET_CONFIG:
            case EMV_CAPKEY_STORE_KEY: {
                String kind = command == IJackCommand.EMV_APP_GET_CONFIG ? "aid" : "capkey";
                if (p2 == 0x02) {
                    list(kind, value(data, 0xDF66));
                } else {
                    write(secureChannel, data, kind);
                }
                break;
            }
            case EMV_START_TRANSACTION:
                startTransaction(data);
                break;
            case EMV_OFFLINE_TRANSACTION:
                if (start == null || application == null) {
                    answer(0x94, 0xE6);
                } else {
                    cardholderCallback();
                }
                break;
            case EMV_ONLINE_TRANSACTION:
                online(data);
                break;
            case PED_GET_PIN:
                if (pinEntry()) {
                    answer(0x90, 0x00, onlinePinBlock());
                } else {
                    answer(0x64, 0x05);
                }
                break;
            default: // the modules' enable and disable
                answer(0x90, 0x00);
        }
    }

    /**
     * The command of the frame: by its class and instruction, and by P2 where two commands share them.
     */
    private static IJackCommand command(byte[] frame) {
        IJackCommand found = null;
        for (IJackCommand command : IJackCommand.values()) {
            byte[] header = command.getCommandMessage().getCommand();
            if (header[0] == frame[0] && header[1] == frame[1] && (found == null || header[3] == frame[3])) {
                found = command;
            }
        }
        return found;
    }

    /**
     * The reader's details for the tags asked (C0 model, C1 serial number, C2 OS version, C3 software version), each
     * padded with spaces to the length asked.
     */
    private ConstructedTlv details(byte[] asked) {
        List<TlvObject> items = new ArrayList<>();
        for (int i = 0; i + 1 < asked.length; i += 2) {
            int tag = asked[i] & 0xFF;
            String detail = setting(new String[]{"model", "serial", "os.version", "software.version"}[tag - 0xC0], "");
            items.add(tlv(tag, text(String.format("%-" + (asked[i + 1] & 0xFF) + "s", detail))));
        }
        return template(0xF0, items.toArray(new TlvObject[0]));
    }

    // ---- the card slot and the magnetic stripe reader ----

    /**
     * Polls for up to n x 500 ms: 90 00 while a chip is in the slot (or for a swipe, with its data), 65 00 when it is
     * taken out or the cardholder cancels, 66 00 when nothing happens. A poll of 0 asks whether the chip is still in:
     * the cardholder takes it out card.removal.ms after the first such poll.
     */
    private void poll(int n) throws IOException {
        if (n == 0 || cardIn) {
            if (cardIn && n == 0) {
                long now = System.currentTimeMillis();
                removalAt = removalAt == 0 ? now + Long.parseLong(setting("card.removal.ms", "300")) : removalAt;
                pause(Math.min(50, removalAt - now));
                cardIn = System.currentTimeMillis() < removalAt;
                removalAt = cardIn ? removalAt : 0;
            }
            answer(cardIn ? 0x90 : 0x65, 0x00);
            return;
        }
        String type = setting("card.type", "chip");
        boolean cancels = setting("key", "OK").equals("CANCEL");
        pause(type.equals("none") && !cancels ? n * 500L : Long.parseLong(setting("cardholder.delay.ms", "100")));
        if (type.equals("chip")) {
            cardIn = true;
            answer(0x90, 0x00);
        } else if (type.equals("magstripe")) {
            String pan = setting("card.pan", "");
            String track2 = ";" + pan + "=" + setting("card.expiry", "") + setting("card.service.code", "") + "0000000000?";
            byte[] ksn = nextKsn("sred.ksn");
            answer(0x90, 0x00, template(0xF0, tlv(0xDF1A, text(mask(pan))), tlv(0x5F20, text(setting("card.name", ""))),
                    tlv(0xDF1E, encrypt("sred", ksn, text(track2))), tlv(0xDF1F, ksn),
                    tlv(0x5F30, text(setting("card.service.code", "")))).serialize());
        } else {
            answer(cancels ? 0x65 : 0x66, 0x00);
        }
    }

    // ---- the EMV transaction ----

    private void startTransaction(byte[] data) throws IOException {
        if (!active) {
            answer(0x94, 0xE7);
            return;
        }
        start = data;
        application = null;
        pinTries = 0;
        pinBlock = null;
        sredKsn = nextKsn("sred.ksn");
        List<String[]> applications = applications();
        if (applications.size() == 1) {
            select(applications.get(0));
            return;
        }
        List<TlvObject> offered = new ArrayList<>();
        offered.add(tlv(0xDF74, new byte[]{0x01}));
        for (String[] offer : applications) {
            offered.add(tlv(0x50, text(offer[1])));
            offered.add(tlv(0xDF04, ByteHelper.fromHexString(offer[0])));
        }
        waiting = Callback.APPLICATION;
        answer(0x91, 0x01, template(0xF0, offered.toArray(new TlvObject[0])).serialize());
    }

    private void select(String[] chosen) throws IOException {
        application = chosen;
        byte[] aid = ByteHelper.fromHexString(chosen[0]);
        answer(0x90, 0x00, template(0xF0, tlv(0x84, aid), tlv(0x50, text(chosen[1])), tlv(0x9F12, text(chosen[1])),
                tlv(0x9F11, new byte[]{0x01}), tlv(0xDF04, aid)).serialize());
    }

    /**
     * The card read: its account number and its SRED data, for the host to decide whether to go on.
     */
    private void cardholderCallback() throws IOException {
        waiting = Callback.CARDHOLDER;
        answer(0x91, 0x01, template(0xF0, template(0xBF06, tlv(0xDF1A, compressed(setting("card.pan", ""))),
                sred()[1], sred()[2], tlv(0xDF1F, sredKsn))).serialize());
    }

    private void callbackAnswer(byte[] flag, byte[] index) throws IOException {
        Callback answered = waiting;
        waiting = Callback.NONE;
        System.out.print("callback answer " + answered + ": ");
        if (answered == Callback.APPLICATION && index.length == 1 && index[0] >= 1 && index[0] <= applications().size()) {
            select(applications().get(index[0] - 1));
        } else if (answered == Callback.CARDHOLDER && flag.length == 1 && flag[0] == 0x01) {
            // the host only identifies the card
            start = null;
            List<TlvObject> items = card();
            items.add(sred()[0]);
            items.add(sred()[3]);
            answer(0x90, 0xED, template(0xF0, items.toArray(new TlvObject[0])).serialize());
        } else if (answered == Callback.CARDHOLDER || answered == Callback.PIN_RETRY) {
            verifyCardholder();
        } else {
            answer(0x64, 0x00);
        }
    }

    /**
     * The card's cardholder verification (card.cvm): the PIN checked by the card (three tries) or taken for the
     * issuer, a signature, or none; then the card's first cryptogram.
     */
    private void verifyCardholder() throws IOException {
        String cvm = setting("card.cvm", "signature");
        if (cvm.endsWith("pin")) {
            if (!pinEntry()) {
                start = null;
                answer(0x90, 0xE9);
                return;
            }
            if (cvm.equals("online-pin")) {
                pinBlock = onlinePinBlock();
            } else if (!setting("pin", "").equals(setting("card.pin", "")) && ++pinTries < 3) {
                waiting = Callback.PIN_RETRY;
                answer(0x91, 0x01, template(0xF0, template(0xBF01, tlv(0xDF70, new byte[]{0x01}),
                        tlv(0xDF6E, new byte[]{(byte) (pinTries == 1 ? 0x00 : 0x03)}))).serialize());
                return;
            }
        }
        boolean pinFailed = pinTries == 3;
        boolean online = setting("card.decision", "online").equals("online") && !pinFailed;
        cvmResults = cvm.equals("offline-pin") ? new byte[]{0x01, 0x00, (byte) (pinFailed ? 0x01 : 0x02)}
                : cvm.equals("online-pin") ? new byte[]{0x02, 0x00, 0x00} : cvm.equals("none") ? new byte[]{0x1F, 0x00, 0x02} : new byte[]{0x1E, 0x03, 0x00};
        List<TlvObject> items = cryptogram(online ? 0x80 : 0x00, false, NONE);
        if (pinBlock != null) {
            items.add(tlv(0xDF3B, Arrays.copyOf(pinBlock, 8)));
            items.add(tlv(0xDF3C, Arrays.copyOfRange(pinBlock, 8, 18)));
        }
        start = online ? start : null;
        answer(0x90, online ? 0xE2 : 0xE4, template(0xF0, items.toArray(new TlvObject[0])).serialize());
    }

    /**
     * The card's second cryptogram: a TC if the host approved (DF50 01, response code 8A "00"), else an AAC.
     */
    private void online(byte[] data) throws IOException {
        if (start == null) {
            answer(0x94, 0xE6);
            return;
        }
        byte[] code = value(data, 0x8A);
        boolean approved = Arrays.equals(value(data, 0xDF50), new byte[]{0x01}) && Arrays.equals(code, text("00"));
        List<TlvObject> items = cryptogram(approved ? 0x40 : 0x00, true, code);
        start = null;
        answer(0x90, approved ? 0xE3 : 0xE4, template(0xF0, items.toArray(new TlvObject[0])).serialize());
    }

    /**
     * The card's data with a cryptogram of the type (80 ARQC, 40 TC, 00 AAC; the second generate AC after an ARQC)
     * over the transaction's amount, currency, date, type, the card's counter and the host's response code; then the
     * SRED data of the card.
     */
    private List<TlvObject> cryptogram(int type, boolean afterArqc, byte[] responseCode) {
        atc = atc == 0 ? Integer.parseInt(setting("card.atc", "1")) : atc + 1;
        byte[] atcBytes = {(byte) (atc >> 8), (byte) atc};
        byte[] unpredictable = Arrays.copyOf(sha256(value(start, 0x9A), value(start, 0x9F21), atcBytes), 4);
        byte[] cryptogram = Arrays.copyOf(sha256(text(setting("card.pan", "")), new byte[]{(byte) type}, value(start, 0x9F02),
                value(start, 0x5F2A), value(start, 0x9A), value(start, 0x9C), atcBytes, unpredictable, responseCode), 8);
        List<TlvObject> items = new ArrayList<>(card());
        for (int tag : new int[]{0x9F02, 0x5F2A, 0x9A, 0x9F21, 0x9C}) {
            items.add(tlv(tag, value(start, tag)));
        }
        items.add(tlv(0x82, new byte[]{0x19, (byte) 0x80}));
        items.add(tlv(0x95, new byte[]{0x00, 0x00, (byte) (pinTries == 3 ? 0x80 : 0x00), 0x00, 0x00}));
        items.add(tlv(0x9F10, issuerApplicationData(type, afterArqc, cvmResults)));
        items.add(tlv(0x9F26, cryptogram));
        items.add(tlv(0x9F27, new byte[]{(byte) type}));
        items.add(tlv(0x9F36, atcBytes));
        items.add(tlv(0x9F37, unpredictable));
        items.add(tlv(0x9F34, cvmResults));
        if (responseCode.length > 0) {
            items.add(tlv(0x8A, responseCode));
        }
        items.addAll(Arrays.asList(sred()));
        return items;
    }

    private List<TlvObject> card() {
        return new ArrayList<>(Arrays.asList(tlv(0x84, ByteHelper.fromHexString(application[0])), tlv(0x5F20, text(setting("card.name", ""))),
                tlv(0x5F34, ByteHelper.fromHexString(setting("card.psn", "01")))));
    }

    /**
     * The card's SRED data under one key serial number: DF3D the account number, DF16 the expiry, DF1E track 2,
     * DF3F and DF1F the key serial number.
     */
    private TlvObject[] sred() {
        byte[] ksn = sredKsn;
        String pan = setting("card.pan", "");
        return new TlvObject[]{tlv(0xDF3D, encrypt("sred", ksn, text(pan))), tlv(0xDF16, encrypt("sred", ksn, text(setting("card.expiry", "")))),
                tlv(0xDF1E, encrypt("sred", ksn, text(pan + "D" + setting("card.expiry", "") + setting("card.service.code", "")))),
                tlv(0xDF3F, ksn), tlv(0xDF1F, ksn)};
    }

    /**
     * The cardholder types the PIN (pin) digit by digit, or cancels (pin.entry=cancel); each step goes to the host.
     * @return whether the PIN was entered
     */
    private boolean pinEntry() throws IOException {
        String pin = setting("pin", "");
        answer(0x98, 0x08);
        if (setting("pin.entry", "enter").equals("cancel")) {
            return false;
        }
        for (int digits = 1; digits <= pin.length(); digits++) {
            answer(0x98 + digits, 0x71);
        }
        answer(0x98 + pin.length(), 0x07);
        return true;
    }

    /**
     * The PIN block (ISO 9564 format 0 with the account number) encrypted under the PIN key of the next key serial
     * number, then that number (10 bytes).
     */
    private byte[] onlinePinBlock() {
        byte[] ksn = nextKsn("pin.ksn");
        return ByteHelper.append(encrypt("pin", ksn, clearPinBlock(setting("pin", ""), setting("card.pan", "0000000000000"))), ksn);
    }

    // ---- the configuration ----

    /**
     * Lists the records of the kind (DF66 11 from the first, 12 the next): each as the first 20 bytes of its SHA-256,
     * then its AID, or its RID and key index; 90 F1 after the last.
     */
    private void list(String kind, byte[] mode) throws IOException {
        if (mode.length == 1 && mode[0] == 0x11) {
            listing = new ArrayList<>(configuration.entrySet()).iterator();
        }
        while (listing != null && listing.hasNext()) {
            Map.Entry<String, byte[]> record = listing.next();
            if (record.getKey().startsWith(kind + ".")) {
                byte[] id = value(record.getValue(), 0x9F06);
                answer(0x90, 0x00, hash(record.getValue()), kind.equals("aid") ? id : ByteHelper.append(id, value(record.getValue(), 0x9F22)));
                return;
            }
        }
        answer(0x90, 0xF1);
    }

    /**
     * A signed write (secure channel 44): the data, then its signature, here the data's SHA-256 (the stand-in holds no
     * provider keys). A record without its AID (9F06) clears the records of its kind.
     */
    private void write(byte secureChannel, byte[] signed, String kind) throws IOException {
        byte[] data = Arrays.copyOf(signed, Math.max(0, signed.length - 32));
        if (secureChannel != 0x44 || !Arrays.equals(sha256(data), Arrays.copyOfRange(signed, data.length, signed.length))) {
            answer(0x64, 0xB0);
            return;
        }
        if (kind.equals("terminal") || value(data, 0x9F06).length > 0) {
            System.out.print("stored " + store(data, kind) + ": ");
        } else {
            configuration.keySet().removeIf(name -> name.startsWith(kind + "."));
            System.out.print("cleared " + kind + ": ");
        }
        answer(0x90, 0x00);
    }

    private String store(byte[] data, String kind) {
        if (data.length == 0) {
            return null;
        }
        String name = kind.equals("terminal") ? kind : kind + "." + ByteHelper.toHexShortString(value(data, 0x9F06)).toLowerCase()
                + (kind.equals("aid") ? "" : "." + (value(data, 0x9F22)[0] & 0xFF));
        configuration.put(name, data);
        return name;
    }

    // ---- answers and helpers ----

    private void answer(int sw1, int sw2, byte[]... payload) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(sw1);
        message.write(sw2);
        for (byte[] part : payload) {
            message.writeBytes(part);
        }
        System.out.println(String.format("%02X %02X", sw1, sw2) + (message.size() > 2 ? " +" + (message.size() - 2) + " bytes" : ""));
        device.send(message.toByteArray());
    }

    private List<String[]> applications() {
        List<String[]> applications = new ArrayList<>();
        for (String application : setting("card.apps", "A0000000031010=VISA").split(",")) {
            applications.add(application.trim().split("=", 2));
        }
        return applications;
    }

    private byte[] hmac(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ByteHelper.fromHexString(setting("auth.key", "00")), "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The key serial number of the setting with the reader's next counter in its low 21 bits.
     */
    private byte[] nextKsn(String setting) {
        return CardHelper.nextKsn(setting(setting, "FFFF9876543210E00000"), ++ksnCounter);
    }

    /**
     * The data encrypted under the key of the key serial number and the base key NAME.bdk (see CardHelper.encrypt).
     */
    private byte[] encrypt(String keyName, byte[] ksn, byte[] data) {
        return CardHelper.encrypt(setting(keyName + ".bdk", "0123456789ABCDEFFEDCBA9876543210"), ksn, data);
    }

    private static byte[] hash(byte[] data) {
        return Arrays.copyOf(sha256(data), 20);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(Math.max(0, millis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        VerifoneE105StandIn standIn = new VerifoneE105StandIn(settings(args));
        System.out.println("Verifone E105 stand-in on port " + standIn.getPort());
        standIn.run();
    }
}
