/*
 * Part of the VIPA terminal stand-in (see VipaTerminalStandIn): the card monitor, the contactless and contact EMV
 * transactions, the online PIN, the card data entry, the barcode scanner and the abort, answered from the command's
 * data and the terminal's settings: the card presented (chip inserted, swiped, tapped, or none), its PAN, expiry,
 * name, application and tracks, whether it approves offline, goes online or declines, how it verifies the cardholder,
 * the PIN and what the cardholder does with it, the keys pressed, the barcodes scanned.
 * The cardholder acts when the terminal asks: inserts or swipes the card when the card monitor is switched on, taps it
 * when a contactless transaction starts, types the PIN, and takes an inserted card out once the terminal is done.
 * The card's cryptograms and the SRED and PIN encryption stand in for the real ones: they are computed from the
 * transaction's data and the settings' keys, so that other data give other results.
 */
package stubs.vipa;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import stubs.card.CardHelper;
import stubs.card.Cardholder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import static stubs.card.CardHelper.clearPinBlock;
import static stubs.card.CardHelper.compressed;
import static stubs.card.CardHelper.mask;
import static stubs.card.CardHelper.nextKsn;
import static stubs.card.CardHelper.sha256;
import static stubs.card.CardHelper.template;
import static stubs.card.CardHelper.text;
import static stubs.card.CardHelper.tlv;
import static stubs.card.CardHelper.value;

class VipaCardCommands {

    // card status (tag 48): byte 1 bit 01 card inserted, byte 2 bit 01 card swiped
    private static final byte[] NO_CARD = {0x00, 0x00};
    private static final byte[] INSERTED = {0x01, 0x00};
    private static final byte[] SWIPED = {0x00, 0x01};

    private enum Stage { NONE, APPLICATIONS, IDENTIFIED, ONLINE }

    private final VipaTerminalStandIn terminal;
    private final Cardholder cardholder = new Cardholder("vipa-cardholder", this);

    private boolean inserted;
    private ScheduledFuture<?> planned;
    /** The command whose answer waits for the cardholder (online PIN, barcode scan), answered 9F41 by an abort. */
    private boolean awaiting;
    private Stage stage = Stage.NONE;
    private byte[] amount;
    private byte[] currency;
    private byte[] type;
    private byte[] date;
    private int counter;

    VipaCardCommands(VipaTerminalStandIn terminal) {
        this.terminal = terminal;
    }

    private String setting(String key, String otherwise) {
        return terminal.setting(key, otherwise);
    }

    /**
     * @return false if the command is none of the card side's
     */
    synchronized boolean handle(int command, int p1, int p2, byte[] data) throws IOException {
        switch (command) {
            case 0xD060: // card monitor: P1 1D chip and swipe, 5D chip, 9D swipe, 00 off; the card's status follows
                cancelPlanned(); // the cardholder answers the terminal's latest request
                terminal.answer(new byte[0], 0x90, 0x00);
                terminal.sendUnsolicited(template(0xE0, tlv(0x48, inserted ? INSERTED : NO_CARD)));
                if (p1 == 0x5D && inserted) {
                    later(Integer.parseInt(setting("card.removal.ms", "300")), () -> {
                        inserted = false;
                        System.out.println("card taken out");
                        terminal.sendUnsolicited(template(0xE0, tlv(0x48, NO_CARD)));
                    });
                } else if (p1 != 0x00 && !inserted) {
                    later(delay(), () -> present(p1));
                }
                return true;
            case 0xC0A0: // contactless transaction: E0{9F02, 9A, 9F21, 9C, 5F2A, 5F36, ...}
                start(data);
                terminal.answer(new byte[0], 0x90, 0x00);
                later(delay(), () -> {
                    if (!"none".equals(setting("key", "none"))) {
                        terminal.sendUnsolicited(template(0xE0, tlv(0xDFA205, new byte[]{key()})));
                    } else if ("tap".equals(setting("card.type", "chip"))) {
                        terminal.sendUnsolicited(outcome(true, null));
                    }
                });
                return true;
            case 0xC0C0: // the contactless transaction is called off: its status follows
                cancelPlanned();
                terminal.answer(new byte[0], 0x90, 0x00);
                terminal.sendUnsolicited(tlv(0xDFDF30, new byte[]{0x02}));
                return true;
            case 0xC0A1: // the host's decision on a tap that went online: the transaction ends
                System.out.println("contactless decision: " + ByteHelper.toHexShortString(value(data, 0xC0)) + " " + ascii(value(data, 0x8A)));
                terminal.answer(new byte[0], 0x90, 0x00);
                terminal.sendUnsolicited(null);
                return true;
            case 0xDED1: // contact transaction: the card's applications
                if (!"chip".equals(setting("card.type", "chip"))) {
                    terminal.answer(new byte[0], 0x9F, 0x21); // no chip: another interface
                    return true;
                }
                inserted = true;
                start(data);
                stage = Stage.APPLICATIONS;
                terminal.answer(template(0xE2, tlv(0x4F, aid()), tlv(0x50, text(setting("card.label", "VISA CREDIT"))), tlv(0x87, new byte[]{0x01})));
                return true;
            case 0xDED2: // contact transaction continued
                continueTransaction(data);
                return true;
            case 0xDED6: // online PIN: E0{DFDF17 amount, DFDF24 currency, DFEC7D bypass allowed, ...}
                pin(data);
                return true;
            case 0xD214: // card data typed: P1 01 PAN, 02 expiry, 08 CVV
                cardData(p1);
                return true;
            case 0xD0B1: { // barcode scanner on: P2 02 scans on after the first barcode
                terminal.answer(new byte[0], 0x90, 0x00);
                awaiting = true;
                String[] codes = setting("barcode", "4006381333931").split(",");
                later(delay(), () -> {
                    for (String code : (p2 & 0x02) != 0 ? codes : Arrays.copyOf(codes, 1)) {
                        terminal.sendUnsolicited(template(0xE0, tlv(0xDFA310, text(code))));
                    }
                });
                return true;
            }
            case 0xD0FF: // abort: a command that waits for the cardholder ends with 9F41
                cancelPlanned();
                stage = Stage.NONE;
                if (awaiting) {
                    awaiting = false;
                    terminal.answer(new byte[0], 0x9F, 0x41);
                }
                System.out.println("aborted");
                terminal.answer(new byte[0], 0x90, 0x00);
                return true;
            default:
                return false;
        }
    }

    /**
     * The cardholder presents the card when the card monitor is on: inserts the chip, swipes, or presses the key.
     */
    private synchronized void present(int interfaces) throws IOException {
        String card = setting("card.type", "chip");
        if (inserted) {
            return;
        } else if (!"none".equals(setting("key", "none"))) {
            terminal.sendUnsolicited(template(0xE0, tlv(0xDFA205, new byte[]{key()})));
        } else if ("chip".equals(card) && (interfaces & 0x40) == 0x40 || "chip".equals(card) && interfaces == 0x1D) {
            inserted = true;
            System.out.println("card inserted");
            terminal.sendUnsolicited(template(0xE0, tlv(0x48, INSERTED)));
        } else if ("swipe".equals(card) && (interfaces & 0x80) == 0x80 || "swipe".equals(card) && interfaces == 0x1D) {
            byte[] ksn = ksn("sred.ksn", ++counter);
            String track2 = track2();
            System.out.println("card swiped");
            terminal.sendUnsolicited(template(0xE0, tlv(0x48, SWIPED), tlv(0xDFDB05, text("%B" + masked() + "^" + setting("card.name", "DOE/JANE") + "^")),
                    tlv(0xDFDB06, text(track2.replace(pan(), masked()))), tlv(0xDFDF10, encrypt("sred.bdk", ksn, text(track2))), tlv(0xDFDF11, ksn)));
        }
    }

    private byte key() {
        return (byte) ("enter".equals(setting("key", "none")) ? 0x0D : "back".equals(setting("key", "none")) ? 0x08 : 0x1B);
    }

    private void start(byte[] data) {
        amount = value(data, 0x9F02);
        currency = value(data, 0x5F2A);
        type = value(data, 0x9C);
        date = value(data, 0x9A);
        System.out.println("transaction " + ByteHelper.toHexShortString(type) + ": " + ByteHelper.toHexShortString(amount)
                + " in " + ByteHelper.toHexShortString(currency));
    }

    /**
     * The contact transaction goes on: the application chosen, then the host's go-ahead (with the amount converted,
     * for DCC), then the host's answer to the online authorisation.
     */
    private void continueTransaction(byte[] data) throws IOException {
        boolean approved = value(data, 0xC0).length > 0 && value(data, 0xC0)[0] == 0x01;
        switch (stage) {
            case APPLICATIONS:
                stage = Stage.IDENTIFIED;
                terminal.answer(template(0xE2, cardData(false).toArray(new TlvObject[0])));
                return;
            case IDENTIFIED:
                if (value(data, 0x9F02).length > 0) {
                    amount = value(data, 0x9F02);
                    currency = value(data, 0x5F2A);
                }
                if (value(data, 0x9C).length > 0) {
                    type = value(data, 0x9C);
                }
                TlvObject outcome = outcome(false, null);
                stage = outcome.getTagBytes()[0] == (byte) 0xE4 ? Stage.ONLINE : Stage.NONE;
                terminal.answer(outcome);
                return;
            default: // the host's decision: approve only if it approves and the issuer answered 00
                String code = ascii(value(data, 0x8A));
                stage = Stage.NONE;
                System.out.println("host decision: " + (approved ? "approve" : "decline") + " " + code);
                terminal.answer(outcome(false, approved && (code.isEmpty() || code.equals("00"))));
        }
    }

    /**
     * The card's answer: E4 online (ARQC), E3 approved (TC) or E5 declined (AAC), by the setting card.decision or, after
     * the online authorisation, by the host's decision.
     */
    private TlvObject outcome(boolean contactless, Boolean hostApproves) {
        String decision = hostApproves != null ? (hostApproves ? "approve" : "decline") : setting("card.decision", "online");
        if (contactless && Arrays.equals(type, new byte[]{0x20})) {
            decision = "approve"; // a contactless refund: the card approves, the host decides
        }
        int template = decision.equals("approve") ? 0xE3 : decision.equals("decline") ? 0xE5 : 0xE4;
        int cid = template == 0xE3 ? 0x40 : template == 0xE5 ? 0x00 : 0x80;
        List<TlvObject> items = cardData(contactless);
        String cvm = setting("card.cvm", "signature");
        items.add(tlv(0x9F02, amount));
        items.add(tlv(0x5F2A, currency));
        items.add(tlv(0x9A, date));
        items.add(tlv(0x9C, type));
        items.add(tlv(0x9F36, new byte[]{0x00, (byte) ++counter}));
        items.add(tlv(0x9F27, new byte[]{(byte) cid}));
        items.add(tlv(0x9F26, Arrays.copyOf(sha256(amount, currency, date, type, text(pan()), new byte[]{(byte) counter, (byte) cid}), 8)));
        items.add(tlv(0x95, new byte[]{0x00, 0x00, (byte) (cvm.equals("online-pin") ? 0x04 : 0x00), 0x00, 0x00}));
        if (contactless) {
            int bits = cvm.equals("online-pin") ? 0x01 : cvm.equals("signature") ? 0x02 : cvm.equals("cdcvm") ? 0x10 : 0x00;
            items.add(tlv(0xDFC061, new byte[]{0x00, 0x00, 0x00, (byte) bits}));
        } else {
            int method = cvm.equals("online-pin") ? 0x02 : cvm.equals("signature") ? 0x1E : 0x1F;
            items.add(tlv(0x9F34, new byte[]{(byte) method, 0x00, 0x02}));
        }
        System.out.println("card: " + (template == 0xE4 ? "online" : template == 0xE3 ? "approved" : "declined"));
        return template(template, items.toArray(new TlvObject[0]));
    }

    /**
     * The application and the card's data.
     */
    private List<TlvObject> cardData(boolean contactless) {
        List<TlvObject> items = new ArrayList<>();
        items.add(tlv(0x4F, aid()));
        items.add(tlv(0x84, aid()));
        items.add(tlv(0x50, text(setting("card.label", "VISA CREDIT"))));
        items.add(tlv(0x5A, compressed(pan())));
        String track2 = pan() + "D" + setting("card.expiry", "2812") + setting("card.service.code", "201") + "0000";
        items.add(tlv(0x57, compressed(track2)));
        items.add(tlv(0x5F24, ByteHelper.fromHexString(setting("card.expiry", "2812") + "31")));
        items.add(tlv(0x5F20, text(setting("card.name", "DOE/JANE"))));
        items.add(tlv(0x5F34, new byte[]{0x01}));
        items.add(tlv(0x5F2D, text(setting("card.languages", "enfr"))));
        if (contactless) {
            items.add(tlv(0x9F6B, compressed(track2)));
        }
        return items;
    }

    /**
     * The PIN entry: the PIN block and its key serial number, or 9F41 with the reason (DFDF30 02 cancelled, 14 timed
     * out, 15 bypassed), or the card taken out.
     */
    private void pin(byte[] data) throws IOException {
        awaiting = true;
        terminal.sendUnsolicited(template(0xE6, tlv(0xC3, new byte[]{0x0C})));
        String entry = setting("pin.entry", "enter");
        boolean bypassAllowed = value(data, 0xDFEC7D).length > 0 && value(data, 0xDFEC7D)[0] == 0x01;
        later(delay(), () -> {
            awaiting = false;
            System.out.println("PIN entry: " + entry);
            if (entry.equals("removed")) {
                inserted = false;
                terminal.sendUnsolicited(template(0xE0, tlv(0x48, NO_CARD)));
            } else if (entry.equals("enter")) {
                byte[] ksn = ksn("pin.ksn", ++counter);
                terminal.answer(template(0xE0, tlv(0xDFED6C, pinBlock(ksn)), tlv(0xDFED03, ksn)));
            } else {
                int reason = entry.equals("timeout") ? 0x14 : entry.equals("bypass") && bypassAllowed ? 0x15 : 0x02;
                terminal.answer(tlv(0xDFDF30, new byte[]{(byte) reason}).serialize(), 0x9F, 0x41);
            }
        });
    }

    /**
     * ISO 9564 format 0 of the setting pin and the card's PAN, encrypted with the key of the key serial number.
     */
    private byte[] pinBlock(byte[] ksn) {
        return Arrays.copyOf(encrypt("pin.bdk", ksn, clearPinBlock(setting("pin", "1234"), pan())), 8);
    }

    /**
     * The card data typed for a mail or telephone order: E0{FF7F{SRED data and its KSN}, DFDB01 PAN, DFDB03 MMYY}, the
     * numbers as BCD.
     */
    private void cardData(int prompts) throws IOException {
        if ("cancel".equals(setting("card.entry", "enter"))) {
            terminal.answer(new byte[0], 0x9F, 0x43);
            return;
        }
        String expiry = setting("card.expiry", "2812");
        String typed = pan() + "|" + expiry.substring(2) + expiry.substring(0, 2) + "|" + setting("card.cvv", "123");
        byte[] ksn = ksn("sred.ksn", ++counter);
        List<TlvObject> items = new ArrayList<>();
        items.add(template(0xFF7F, tlv(0xDFDF10, encrypt("sred.bdk", ksn, text(typed))), tlv(0xDFDF11, ksn)));
        if ((prompts & 0x01) != 0) {
            items.add(tlv(0xDFDB01, compressed(pan())));
        }
        if ((prompts & 0x02) != 0) {
            items.add(tlv(0xDFDB03, ByteHelper.fromHexString(expiry.substring(2) + expiry.substring(0, 2))));
        }
        terminal.answer(template(0xE0, items.toArray(new TlvObject[0])));
    }

    private String pan() {
        return setting("card.pan", "4761739001010119");
    }

    private String masked() {
        return mask(pan());
    }

    private String track2() {
        return ";" + pan() + "=" + setting("card.expiry", "2812") + setting("card.service.code", "201") + "0000?";
    }

    private byte[] aid() {
        return ByteHelper.fromHexString(setting("card.aid", "A0000000031010"));
    }

    private long delay() {
        return Long.parseLong(setting("cardholder.delay.ms", "100"));
    }

    private static String ascii(byte[] value) {
        return new String(value, StandardCharsets.US_ASCII);
    }

    private synchronized void later(long millis, Cardholder.Action action) {
        planned = cardholder.later(millis, action);
    }

    private void cancelPlanned() {
        if (planned != null) {
            planned.cancel(false);
        }
    }

    /**
     * The key serial number of the setting with the counter in its low 21 bits.
     */
    private byte[] ksn(String key, int count) {
        return nextKsn(setting(key, "FFFF9876543210E00000"), count);
    }

    /**
     * The data encrypted under the base key of the setting and the key serial number (see CardHelper.encrypt).
     */
    private byte[] encrypt(String baseKey, byte[] ksn, byte[] data) {
        return CardHelper.encrypt(setting(baseKey, "0123456789ABCDEFFEDCBA9876543210"), ksn, data);
    }
}
