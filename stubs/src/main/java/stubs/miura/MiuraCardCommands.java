/*
 * Part of the Miura reader stand-in (see MiuraReaderStandIn): the card, transaction, PIN, key, number-entry and secure
 * card data commands, answered from the command's data and the reader's settings (the card presented, its PAN, expiry,
 * cardholder name and track 2, the PIN entered, the keys pressed, whether the card approves offline or goes online).
 * The cardholder acts when the reader asks: presents the card (chip inserted, magstripe swiped, contactless tapped)
 * when the reader waits for one, presses the key of the settings when the keyboard is switched on, types the PIN and
 * numbers, and takes an inserted card out a moment after the reader is done with it.
 */
package stubs.miura;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import stubs.card.Cardholder;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubs.card.CardHelper.clearPinBlock;
import static stubs.card.CardHelper.compressed;
import static stubs.card.CardHelper.encrypt;
import static stubs.card.CardHelper.issuerApplicationData;
import static stubs.card.CardHelper.mask;
import static stubs.card.CardHelper.nextKsn;
import static stubs.card.CardHelper.sha256;
import static stubs.card.CardHelper.template;
import static stubs.card.CardHelper.text;
import static stubs.card.CardHelper.tlv;
import static stubs.card.CardHelper.value;

class MiuraCardCommands {

    // card status (tag 48): byte 1 bit 01 card present, 02 EMV chip; byte 2 bit 02 swiped
    private static final byte[] NO_CARD = {0x00, 0x00};
    private static final byte[] CHIP_INSERTED = {0x03, 0x00};
    private static final byte[] SWIPED = {0x00, 0x02};

    private static final int[] CREDIT_DEBIT_PROMPTS = {57, 58, 59};
    private static final int TIP_PROMPT = 0x2B;

    private final MiuraReaderStandIn reader;
    private final Cardholder cardholder = new Cardholder("miura-cardholder", this);

    /** Counts the cardholder's planned actions: a later command replaces the one planned before. */
    private int plan;
    private boolean inserted;
    /** The running transaction's start command (DE D1 or C1), null when none runs. */
    private byte[] transaction;
    private boolean chip;
    private boolean cryptogramGiven;
    private byte[] terminalId = new byte[0];
    private byte[] cvmResults;
    private byte[] pinBlock;
    private int atc;
    private int sredCounter;
    private int pinCounter;
    /** The fields typed at the secure card data entry, by field code (01 PAN, 05 expiry MMYY, 06 CVV). */
    private final Map<Integer, String> secureFields = new TreeMap<>();

    MiuraCardCommands(MiuraReaderStandIn reader) {
        this.reader = reader;
    }

    /**
     * Answers the command if it is one of these.
     * @return false if it is not
     */
    synchronized boolean handle(int cla, int ins, int p1, int p2, byte[] data) throws IOException {
        switch (cla << 8 | ins) {
            case 0xD060: // card status: the current status, then the cardholder presents the card
                cardStatus();
                return true;
            case 0xD061: // keyboard on (P1 01) or off
                reader.answer(new byte[0], 0x90, 0x00);
                if (p1 == 0x01) {
                    pressKey();
                }
                return true;
            case 0xD204: // number entry
                numberEntry(data);
                return true;
            case 0xDED1: // start transaction (chip)
                startChip(data);
                return true;
            case 0xDEC1: // start transaction, contactless
                startContactless(data);
                return true;
            case 0xDED2: // continue transaction: E0{9F1C} after the application was chosen, E0{C0, 8A, ...} the host's answer
                continueTransaction(data);
                return true;
            case 0xDED6: // online PIN; P2 01: the PIN may be bypassed
                onlinePin(p2 == 0x01, data);
                return true;
            case 0xD0FF: // abort: ends a running transaction; the inserted card is taken out
                abort();
                return true;
            case 0xD2E0: // secure card data entry: P1 00 starts it, 01 asks for a field, 02 reads the fields typed
                secureData(p1, data);
                return true;
            default:
                return false;
        }
    }

    private void cardStatus() throws IOException {
        reader.answer(new byte[0], 0x90, 0x00);
        reader.sendUnsolicited(template(0xE1, tlv(0x48, inserted ? CHIP_INSERTED : NO_CARD)));
        if (!inserted) {
            later(Long.parseLong(setting("cardholder.delay.ms", "100")), () -> {
                switch (cardType()) {
                    case "chip":
                        insert();
                        break;
                    case "magstripe":
                        swipe();
                        break;
                    default: // no card to insert or swipe: the cardholder answers with the key
                        pressKey();
                }
            });
        }
    }

    private void insert() throws IOException {
        inserted = true;
        System.out.println("card inserted: " + maskedPan());
        reader.sendUnsolicited(template(0xE1, tlv(0x48, CHIP_INSERTED)));
    }

    /**
     * The swipe: masked track 2, and track 2 encrypted under the SRED key of the next key serial number.
     */
    private void swipe() throws IOException {
        byte[] ksn = nextKsn(setting("sred.ksn", "FFFF9876543210E00000"), ++sredCounter);
        byte[] sred = encrypt(setting("sred.bdk", "0123456789ABCDEFFEDCBA9876543210"), ksn, text(";" + track2() + "?"));
        System.out.println("card swiped: " + maskedTrack2());
        reader.sendUnsolicited(template(0xE1, tlv(0x48, SWIPED), tlv(0xDFAE22, text(maskedTrack2())),
                tlv(0xDFAE02, sred), tlv(0xDFAE03, ksn)));
    }

    private void pressKey() throws IOException {
        String key = setting("key", "OK").toUpperCase();
        int code = key.equals("CANCEL") ? 0x1B : key.equals("BACK") ? 0x82 : key.equals("NUMERIC") ? 0x00 : 0x0D;
        System.out.println("key pressed: " + key);
        reader.sendUnsolicited(template(0xE1, tlv(0xDFA205, new byte[]{(byte) code})));
    }

    /**
     * The number the cardholder enters: 1 (credit) or 2 (debit) when asked for the account, a share of the amount
     * shown when asked for a tip (without tip.percent: the tip shown), else the digits of the settings in the asked
     * format (or the default number).
     */
    private void numberEntry(byte[] data) throws IOException {
        if (cancels()) {
            reader.answer(new byte[0], 0x9F, 0x41);
            return;
        }
        byte[] prompts = value(data, 0xDFA206);
        byte[] format = value(data, 0xDFA207);
        int integerDigits = format.length > 0 ? format[0] : 6;
        int fractionDigits = format.length > 1 ? format[1] : 0;
        byte[] amount = value(data, 0x9F02);
        String number;
        if (hasPrompt(prompts, CREDIT_DEBIT_PROMPTS)) {
            number = "debit".equalsIgnoreCase(setting("account", "credit")) ? "2" : "1";
        } else if (hasPrompt(prompts, TIP_PROMPT) && amount.length > 0 && !setting("tip.percent", "").isEmpty()) {
            BigDecimal shown = new BigDecimal(new BigInteger(bcd(amount)), Integer.parseInt(bcd(value(data, 0x5F36))));
            number = shown.multiply(new BigDecimal(setting("tip.percent", "10"))).movePointLeft(2)
                    .setScale(fractionDigits, RoundingMode.HALF_UP).toPlainString();
        } else if ((setting("number", "").isEmpty() || hasPrompt(prompts, TIP_PROMPT)) && value(data, 0xDFA208).length > 0) {
            number = new String(value(data, 0xDFA208), StandardCharsets.US_ASCII);
        } else {
            String typed = setting("number", "0").replaceAll("\\D", "");
            typed = typed.substring(0, Math.min(typed.length(), integerDigits + fractionDigits));
            number = new BigDecimal(new BigInteger(typed.isEmpty() ? "0" : typed), fractionDigits).toPlainString();
        }
        System.out.println("number entered: " + number);
        reader.answer(template(0xE1, tlv(0xDFA208, text(number))));
    }

    private void startChip(byte[] data) throws IOException {
        plan++;
        if (!cardType().equals("chip")) {
            reader.answer(new byte[0], 0x9F, cancels() ? 0x41 : 0x23); // cancelled, or no chip card inserted
            return;
        }
        if (!inserted) {
            insert();
        }
        transaction = data;
        chip = true;
        cryptogramGiven = false;
        terminalId = new byte[0];
        cvmResults = null;
        System.out.println("transaction: " + amountText(data) + ", application " + setting("card.label", "VISA CREDIT"));
        reader.answer(template(0xE2, application().toArray(new TlvObject[0])));
    }

    private void startContactless(byte[] data) throws IOException {
        plan++;
        switch (cardType()) {
            case "contactless":
                transaction = data;
                chip = false;
                terminalId = new byte[0];
                System.out.println("contactless transaction: " + amountText(data) + ", card tapped: " + maskedPan());
                if (verifyCardholder()) {
                    firstCryptogram();
                }
                break;
            case "chip": // the cardholder inserts the card instead
                reader.answer(new byte[0], 0x9F, 0x43);
                insert();
                break;
            case "magstripe": // the cardholder swipes the card instead
                reader.answer(new byte[0], 0x9F, 0x44);
                swipe();
                break;
            default:
                reader.answer(new byte[0], 0x9F, cancels() ? 0x41 : 0x42); // cancelled, or timed out
        }
    }

    private void continueTransaction(byte[] data) throws IOException {
        if (transaction == null) {
            reader.answer(new byte[0], 0x9F, 0x22); // no transaction to continue
            return;
        }
        byte[] decision = value(data, 0xC0);
        if (decision.length == 0) {
            terminalId = value(data, 0x9F1C);
            if (verifyCardholder()) {
                firstCryptogram();
            }
            return;
        }
        // the host's answer: approved if the host says so and its response code is an approval
        String code = new String(value(data, 0x8A), StandardCharsets.US_ASCII);
        boolean approved = decision[0] == 0x01 && (code.isEmpty() || Arrays.asList("00", "08", "10", "11").contains(code));
        System.out.println("host " + (decision[0] == 0x01 ? "answered" : "not reached") + (code.isEmpty() ? "" : " " + code) + ": card " + (approved ? "approves (TC)" : "declines (AAC)"));
        List<TlvObject> items = cryptogram(approved ? 0x40 : 0x00, true);
        if (code.length() > 0) {
            items.add(tlv(0x8A, value(data, 0x8A)));
        }
        finish(approved ? 0xE3 : 0xE5, items);
    }

    /**
     * The cardholder verification the card asks for: the PIN entered on the reader (offline, or online with its
     * block in the cryptogram's data), or none.
     * @return false if the cardholder cancelled the PIN entry
     */
    private boolean verifyCardholder() throws IOException {
        String cvm = setting("card.cvm", "signature");
        pinBlock = null;
        if (!cvm.endsWith("pin")) {
            cvmResults = cvm.equals("none") ? new byte[]{0x1F, 0x00, 0x02} : new byte[]{0x1E, 0x03, 0x00};
            return true;
        }
        String entry = setting("pin.entry", "enter");
        if (entry.equals("cancel")) {
            finish(-1, null);
            reader.answer(new byte[0], 0x9F, 0x41);
            return false;
        }
        if (entry.equals("bypass")) {
            cvmResults = new byte[]{0x1E, 0x03, 0x00}; // PIN bypassed, signature instead
            return true;
        }
        String pin = setting("pin", "1234");
        if (cvm.equals("online-pin")) {
            pinEvents(pin, 5);
            pinBlock = pinBlock(pin);
            cvmResults = new byte[]{0x42, 0x03, 0x00};
        } else {
            boolean correct = pin.equals(setting("card.pin", "1234"));
            pinEvents(pin, correct ? 2 : 3);
            cvmResults = new byte[]{0x01, 0x00, (byte) (correct ? 0x02 : 0x01)};
        }
        return true;
    }

    /**
     * The card's first cryptogram: online (ARQC, E4, waiting for the host), approved offline (TC, E3) or declined
     * offline (AAC, E5), as the settings say.
     */
    private void firstCryptogram() throws IOException {
        String decision = setting("card.decision", "online");
        System.out.println("card decision: " + decision);
        cryptogramGiven = true;
        if (decision.equals("approve")) {
            finish(0xE3, cryptogram(0x40, false));
        } else if (decision.equals("decline")) {
            finish(0xE5, cryptogram(0x00, false));
        } else {
            List<TlvObject> items = cryptogram(0x80, false);
            if (pinBlock != null) {
                items.add(tlv(0xDFAE04, Arrays.copyOf(pinBlock, 8)));
                items.add(tlv(0xDFAE05, Arrays.copyOfRange(pinBlock, 8, 18)));
            }
            reader.answer(template(0xE4, items.toArray(new TlvObject[0])));
        }
    }

    /**
     * Ends the transaction with its last answer (none for -1); the inserted card is taken out a moment later.
     */
    private void finish(int templateTag, List<TlvObject> items) throws IOException {
        transaction = null;
        if (templateTag != -1) {
            reader.answer(template(templateTag, items.toArray(new TlvObject[0])));
        }
        if (inserted) {
            later(Long.parseLong(setting("card.removal.ms", "300")), () -> {
                inserted = false;
                System.out.println("card removed");
                reader.sendUnsolicited(template(0xE1, tlv(0x48, NO_CARD)));
            });
        }
    }

    private void abort() throws IOException {
        plan++; // the cardholder no longer presents the card that the reader was waiting for
        if (transaction != null || inserted) {
            System.out.println("aborted");
            if (transaction != null && chip && !cryptogramGiven) {
                finish(0xE5, cryptogram(0x00, false)); // aborted at the application's choice: the card declines
            } else {
                finish(-1, null);
            }
        }
        reader.answer(new byte[0], 0x90, 0x00);
    }

    /**
     * The secure card data entry of a mail or telephone order: the cardholder types the field that the reader asks
     * for (the card's PAN, expiry as MMYY, CVV), or cancels; the reader gives the fields out only encrypted under the
     * SRED key of the next key serial number, with the masked PAN.
     */
    private void secureData(int mode, byte[] data) throws IOException {
        if (mode == 0x00) {
            secureFields.clear();
            reader.answer(new byte[0], 0x90, 0x00);
        } else if (mode == 0x01) {
            if (cancels()) {
                reader.answer(new byte[0], 0x9F, 0x41);
                return;
            }
            int field = value(data, 0xDFA210)[0];
            String expiry = setting("card.expiry", "2512");
            secureFields.put(field, field == 0x01 ? setting("card.pan", "4761739001010119")
                    : field == 0x05 ? expiry.substring(2) + expiry.substring(0, 2) : setting("card.cvv", "123"));
            System.out.println("secure data entry: field " + field + " typed");
            reader.answer(new byte[0], 0x90, 0x00);
        } else if (!secureFields.containsKey(0x01)) {
            reader.answer(new byte[0], 0x9F, 0x14); // no card number typed
        } else {
            byte[] ksn = nextKsn(setting("sred.ksn", "FFFF9876543210E00000"), ++sredCounter);
            byte[] sred = encrypt(setting("sred.bdk", "0123456789ABCDEFFEDCBA9876543210"), ksn, text(String.join("=", secureFields.values())));
            reader.answer(template(0xE1, tlv(0xDFAE02, sred), tlv(0xDFAE03, ksn), tlv(0xDFA208, text(mask(secureFields.get(0x01))))));
        }
    }

    /**
     * Online PIN for a swiped card: the cardholder cancels, bypasses (where allowed) or enters the PIN; the answer
     * is the ISO 9564 format 0 PIN block of the card's PAN, encrypted under the PIN key of the next key serial number.
     */
    private void onlinePin(boolean bypassAllowed, byte[] data) throws IOException {
        String track = new String(value(data, 0xDFAE22), StandardCharsets.ISO_8859_1);
        String pan = setting("card.pan", "4761739001010119");
        if (!track.isEmpty() && !track.replaceAll("[;?]", "").split("=")[0].endsWith(pan.substring(pan.length() - 4))) {
            reader.answer(new byte[0], 0x9F, 0x21); // not the card that was read
            return;
        }
        String entry = setting("pin.entry", "enter");
        System.out.println("online PIN for " + amountText(data) + ": " + entry);
        if (entry.equals("cancel")) {
            reader.answer(new byte[]{0x08}, 0x90, 0x00);
        } else if (entry.equals("bypass") && bypassAllowed) {
            reader.answer(new byte[]{0x0C}, 0x90, 0x00);
        } else {
            String pin = setting("pin", "1234");
            pinEvents(pin, 5);
            byte[] block = pinBlock(pin);
            reader.answer(template(0xE1, tlv(0xDFAE04, Arrays.copyOf(block, 8)), tlv(0xDFAE05, Arrays.copyOfRange(block, 8, 18))));
        }
    }

    /**
     * The PIN entry as the reader reports it: a device-status message (E6, status 02) for each digit, then the
     * entry's status (2 correct, 3 incorrect, 5 entered).
     */
    private void pinEvents(String pin, int status) throws IOException {
        for (int digits = 1; digits <= pin.length(); digits++) {
            reader.sendUnsolicited(template(0xE6, tlv(0xC3, new byte[]{0x02}), tlv(0xC4, text("PIN entry")),
                    tlv(0xDFA101, new byte[]{(byte) digits})));
        }
        reader.sendUnsolicited(template(0xE6, tlv(0xC3, new byte[]{0x02}), tlv(0xDFA102, new byte[]{(byte) status})));
    }

    /**
     * @return the encrypted PIN block (8 bytes), then the key serial number (10 bytes)
     */
    private byte[] pinBlock(String pin) {
        byte[] ksn = nextKsn(setting("pin.ksn", "FFFF9876543210A00000"), ++pinCounter);
        byte[] block = encrypt(setting("pin.bdk", "0123456789ABCDEFFEDCBA9876543210"), ksn, clearPinBlock(pin, setting("card.pan", "4761739001010119")));
        byte[] result = Arrays.copyOf(block, 18);
        System.arraycopy(ksn, 0, result, 8, 10);
        return result;
    }

    /**
     * The application the reader chose on the card, with the card's data.
     */
    private List<TlvObject> application() {
        byte[] aid = ByteHelper.fromHexString(setting("card.aid", "A0000000031010"));
        String expiry = setting("card.expiry", "2512");
        YearMonth month = YearMonth.of(2000 + Integer.parseInt(expiry.substring(0, 2)), Integer.parseInt(expiry.substring(2)));
        List<TlvObject> items = new ArrayList<>();
        items.add(tlv(0x84, aid));
        items.add(tlv(0x4F, aid));
        items.add(tlv(0x50, text(setting("card.label", "VISA CREDIT"))));
        items.add(tlv(0xDFAE5A, compressed(mask(setting("card.pan", "4761739001010119")).replace('*', 'F'))));
        items.add(tlv(0x5F24, ByteHelper.fromHexString(expiry + month.lengthOfMonth())));
        items.add(tlv(0x5F34, ByteHelper.fromHexString(setting("card.psn", "01"))));
        items.add(tlv(0x5F20, text(setting("card.name", "DOE/JANE"))));
        return items;
    }

    /**
     * The card's data with a cryptogram of the type (80 ARQC, 40 TC, 00 AAC; the second generate AC after an ARQC)
     * over the transaction's amount, currency, date, type, the card's counter and the terminal.
     */
    private List<TlvObject> cryptogram(int type, boolean afterArqc) {
        byte[] start = transaction == null ? new byte[0] : transaction;
        if (atc == 0) {
            atc = Integer.parseInt(setting("card.atc", "1"));
        }
        List<TlvObject> items = application();
        byte[] atcBytes = {(byte) (atc >> 8), (byte) atc};
        byte[] tvr = {0x00, 0x00, (byte) (cvmResults != null && cvmResults[2] == 0x01 ? 0x80 : 0x00), (byte) (type == 0x80 ? 0x80 : 0x00), 0x00};
        // The card makes the unpredictable number here, as the first 4 bytes of a SHA-256 over the
        // transaction's date, time and counter, so the same inputs always give the same number. In
        // EMV the terminal supplies this number, a fresh random one for each transaction.
        byte[] unpredictable = Arrays.copyOf(sha256(value(start, 0x9A), value(start, 0x9F21), atcBytes), 4);
        // The cryptogram is the first 8 bytes of a SHA-256 over the PAN and the transaction data.
        // A real EMV card computes it as a MAC under a key derived from the issuer's key, so an
        // issuer cannot verify this one as it would a real card's.
        byte[] cryptogram = Arrays.copyOf(sha256(text(setting("card.pan", "4761739001010119")), new byte[]{(byte) type},
                value(start, 0x9F02), value(start, 0x5F2A), value(start, 0x9A), value(start, 0x9C), atcBytes, unpredictable, tvr, terminalId), 8);
        for (int tag : new int[]{0x9F02, 0x5F2A, 0x9A, 0x9F21, 0x9C}) {
            if (value(start, tag).length > 0) {
                items.add(tlv(tag, value(start, tag)));
            }
        }
        items.add(tlv(0x82, new byte[]{0x19, (byte) 0x80}));
        items.add(tlv(0x95, tvr));
        items.add(tlv(0x9F10, issuerApplicationData(type, afterArqc, cvmResults)));
        items.add(tlv(0x9F26, cryptogram));
        items.add(tlv(0x9F27, new byte[]{(byte) type}));
        items.add(tlv(0x9F36, atcBytes));
        items.add(tlv(0x9F37, unpredictable));
        items.add(tlv(0x9F34, cvmResults == null ? new byte[]{0x1E, 0x03, 0x00} : cvmResults));
        if (terminalId.length > 0) {
            items.add(tlv(0x9F1C, terminalId));
        }
        if (cardType().equals("contactless")) {
            items.add(tlv(0xDF30, new byte[]{0x00, 0x01})); // contactless EMV mode
        }
        if (type != 0x80) {
            atc++;
        }
        return items;
    }

    private String track2() {
        String pan = setting("card.pan", "4761739001010119");
        return setting("card.track2", pan + "=" + setting("card.expiry", "2512") + setting("card.service.code", "201") + "0000012300000");
    }

    private String maskedPan() {
        return mask(setting("card.pan", "4761739001010119"));
    }

    private String maskedTrack2() {
        String[] track = track2().split("=", 2);
        return ";" + maskedPan() + "=" + track[1].substring(0, 4) + "*".repeat(track[1].length() - 4) + "?";
    }

    private String amountText(byte[] data) {
        byte[] amount = value(data, 0x9F02);
        byte[] exponent = value(data, 0x5F36);
        return (amount.length == 0 ? "no amount" : new BigDecimal(new BigInteger(bcd(amount)), exponent.length == 0 ? 2 : Integer.parseInt(bcd(exponent))).toPlainString())
                + " " + bcd(value(data, 0x5F2A));
    }

    private String cardType() {
        return setting("card.type", "chip").toLowerCase();
    }

    private boolean cancels() {
        return setting("key", "OK").equalsIgnoreCase("CANCEL");
    }

    private String setting(String key, String otherwise) {
        return reader.setting(key, otherwise);
    }

    /**
     * Plans the cardholder's next action; a command that comes before it replaces it.
     */
    private void later(long millis, Cardholder.Action action) {
        int planned = ++plan;
        cardholder.later(millis, () -> {
            if (plan == planned) {
                action.run();
            }
        });
    }

    private static boolean hasPrompt(byte[] prompts, int... ids) {
        for (int i = 0; i + 1 < prompts.length; i += 2) {
            int id = (prompts[i] & 0xFF) << 8 | prompts[i + 1] & 0xFF;
            for (int wanted : ids) {
                if (id == wanted) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String bcd(byte[] value) {
        String digits = ByteHelper.toHexShortString(value).replaceFirst("^0+(?=.)", "");
        return digits.isEmpty() ? "0" : digits;
    }
}
