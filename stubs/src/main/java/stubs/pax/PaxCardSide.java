/*
 * Stand-in for a PAX terminal's payment app (see PaxPaymentAppStandIn): the card requests. The card that the
 * cardholder presents, what it decides and how the cardholder is verified come from the settings (card.*, pin,
 * pin.entry, manual.*); the amounts, currency and tags asked for from the request.
 */
package stubs.pax;

import java.io.IOException;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import static stubs.card.CardHelper.clearPinBlock;
import static stubs.card.CardHelper.mask;
import static stubs.card.CardHelper.sha256;
import static stubs.card.CardHelper.text;
import static stubs.pax.PaxPaymentAppStandIn.ABORTED;
import static stubs.pax.PaxPaymentAppStandIn.APPROVED_INDEX;
import static stubs.pax.PaxPaymentAppStandIn.DECLINED_INDEX;
import static stubs.pax.PaxPaymentAppStandIn.ERROR;
import static stubs.pax.PaxPaymentAppStandIn.OK;
import static stubs.pax.PaxPaymentAppStandIn.ONLINE_INDEX;
import static stubs.pax.PaxPaymentAppStandIn.TIMEOUT;
import static stubs.pax.PaxPaymentAppStandIn.result;
import static stubs.pax.PaxPaymentAppStandIn.with;

/**
 * Answers the PAX payment app's card requests from the settings, not from a card: handle sends
 * each request type to card reading, the first and second cryptogram, PIN entry or secure manual
 * entry, and these read and update state kept on the PaxPaymentAppStandIn (the transaction, the
 * chosen application, the CVM results, the manual data and whether a card is in).
 */
final class PaxCardSide {

    static final String USER_ABORTED = "ABORTED BY USER";

    private PaxCardSide() {
    }

    static Map<String, String> handle(PaxPaymentAppStandIn app, String type, Map<String, String> request) throws IOException {
        switch (type) {
            case "detectCard":
            case "inputAccount":
                app.startTransaction(request);
                return readCard(app, request);
            case "authorize":
                return authorize(app, request);
            case "completeOnline":
                return completeOnline(app, request);
            case "getPinBlock":
                return getPinBlock(app, request);
            case "removeCard":
                if (app.cardInserted) {
                    app.cardInserted = false;
                    System.out.println("card taken out");
                }
                return result(OK, "OK");
            default:
                return manualEntry(app, type, request);
        }
    }

    /** The card details of the card presented: masked PAN, service code, expiry as MMYY, name. */
    private static String[] cardDetails(PaxPaymentAppStandIn app, String entryMode, String ksn, String track2) {
        String expiry = app.setting("card.expiry");
        return new String[]{"entryMode", entryMode, "maskedPAN", mask(app.setting("card.pan")),
                "serviceCode", app.setting("card.service-code"), "expiry", expiry.substring(2) + expiry.substring(0, 2),
                "cardholder", app.setting("card.name"), "ksn", ksn, "sred", PaxPaymentAppStandIn.encrypt(ksn, track2)};
    }

    private static String track2(PaxPaymentAppStandIn app) {
        return ";" + app.setting("card.pan") + "=" + app.setting("card.expiry") + app.setting("card.service-code") + "00000000?";
    }

    private static String track1(PaxPaymentAppStandIn app) {
        return "%B" + app.setting("card.pan") + "^" + app.setting("card.name") + "^" + app.setting("card.expiry")
                + app.setting("card.service-code") + "0000000000?";
    }

    /**
     * The card presented on one of the interfaces asked for; a chip card asks which of its applications (a card
     * detection aborts there, as it only tells that a chip card is in).
     */
    private static Map<String, String> readCard(PaxPaymentAppStandIn app, Map<String, String> request) throws IOException {
        List<String> interfaces = List.of(request.getOrDefault("interfaces", "").split(","));
        String card = app.setting("card.type");
        String tags = request.get("tags");
        String[] apps = app.setting("card.apps").split(",");
        String ksn = app.nextKsn();
        if (card.equals("contactless") && interfaces.contains("NFC")) {
            app.event("cardEvent", "state", "WAITING_FOR_CARD");
            app.chooseApplication(apps[0].split(":")[0], apps[0].split(":")[1]);
            app.transaction.put("entryMode", "CONTACTLESS");
            String cvm = app.setting("card.cvm");
            app.cvmResults = cvm.equals("online-pin") ? "020000" : cvm.equals("signature") ? "1E0300" : "1F0002";
            String[] decision = decision(app.setting("card.decision"));
            app.event("cardEvent", "state", "COMPLETED");
            System.out.println("card tapped: " + app.aid + " " + decision[2]);
            return with(result(OK, "OK", cardDetails(app, "CONTACTLESS", ksn, track2(app))),
                    "emvData", app.emvData(tags, decision[0], cryptogram(app, decision[0]), false), "authorizationResult", decision[1],
                    "track2", track2(app), "onlinePINFlag", cvm.equals("online-pin") ? "1" : "0", "cvm", cvmCode(cvm));
        } else if (card.equals("chip") && interfaces.contains("ICC")) {
            String chosen = apps[0];
            String[] event = new String[apps.length * 2];
            for (int i = 0; i < apps.length; i++) {
                event[2 * i] = "app." + i;
                event[2 * i + 1] = "{\"appName\":\"" + apps[i].split(":")[1] + "\",\"aid\":\"" + apps[i].split(":")[0] + "\"}";
            }
            app.event("selectApp", event);
            Map<String, String> answer = app.await("appSelected");
            if (answer == null) {
                System.out.println("card inserted: application selection aborted");
                app.cardInserted = true;
                return result(ABORTED, USER_ABORTED);
            }
            String aid = answer.get("value").replaceAll(".*\"aid\":\"([0-9A-F]+)\".*", "$1");
            for (String candidate : apps) {
                chosen = candidate.startsWith(aid + ":") ? candidate : chosen;
            }
            app.chooseApplication(chosen.split(":")[0], chosen.split(":")[1]);
            app.cardInserted = true;
            app.transaction.put("entryMode", "CHIP");
            System.out.println("card inserted: " + chosen);
            return with(result(OK, "OK", cardDetails(app, "CHIP", ksn, track2(app))),
                    "emvData", app.emvData(tags, null, null, false), "authorizationResult", ONLINE_INDEX, "track2", track2(app));
        } else if (card.equals("magstripe") && interfaces.contains("MAGSTRIPE")) {
            System.out.println("card swiped");
            app.chooseApplication("", "");
            return with(result(OK, "OK", cardDetails(app, "SWIPE", ksn, track2(app))), "authorizationResult", ONLINE_INDEX,
                    "track1", track1(app), "track2", track2(app));
        }
        System.out.println("no card presented on " + interfaces);
        return result(TIMEOUT, "TIMEOUT");
    }

    /** The cryptogram type (CID), the authorisation result's index and a word for what the card decides. */
    private static String[] decision(String decision) {
        switch (decision) {
            case "approve":
                return new String[]{"40", APPROVED_INDEX, "approved offline (TC)"};
            case "decline":
                return new String[]{"00", DECLINED_INDEX, "declined offline (AAC)"};
            default:
                return new String[]{"80", ONLINE_INDEX, "goes online (ARQC)"};
        }
    }

    /**
     * A real EMV card computes its cryptogram as a MAC under its own card key; here it is the
     * first eight bytes of a SHA-256 over the AID, PAN, amount, currency, transaction counter and
     * CID, so the same inputs always give the same value.
     */
    private static String cryptogram(PaxPaymentAppStandIn app, String cid) {
        Map<String, String> transaction = app.transaction;
        return firstEight(sha256(text(app.aid + app.setting("card.pan") + transaction.get("amount")
                + transaction.get("currency") + app.transactionCounter + cid)));
    }

    private static String firstEight(byte[] digest) {
        return io.mpos.specs.helper.ByteHelper.toHexShortString(java.util.Arrays.copyOf(digest, 8));
    }

    private static String cvmCode(String cvm) {
        switch (cvm) {
            case "offline-pin":
                return "1";
            case "online-pin":
                return "2";
            case "signature":
                return "6";
            default:
                return "7";
        }
    }

    /**
     * Types the PIN on the PIN pad (the driver is told of each key); null if typed, else the code and text of how the
     * entry ended: skipped (where it may be), or cancelled with the text given.
     */
    private static String[] enterPin(PaxPaymentAppStandIn app, boolean bypassAllowed, String cancelled) throws IOException {
        app.event("pinStart");
        String entry = app.setting("pin.entry");
        if (entry.equals("bypass") && bypassAllowed) {
            System.out.println("PIN skipped");
            return new String[]{OK, "BYPASS"};
        }
        if (!entry.equals("enter")) {
            System.out.println("PIN entry cancelled");
            return new String[]{ABORTED, cancelled};
        }
        // No PIN pad is read: one pinKey event is sent per character of the pin setting, and
        // pin.entry alone decides whether the entry is typed, skipped or cancelled.
        for (int i = 0; i < app.setting("pin").length(); i++) {
            app.event("pinKey");
        }
        System.out.println("PIN entered: " + "*".repeat(app.setting("pin").length()));
        return null;
    }

    /** The ISO 9564 format 0 PIN block of the PIN and the card, encrypted under the key of the KSN. */
    static String pinBlock(String pin, String pan, String ksn) {
        // A DUKPT PIN block is encrypted with triple DES under a key derived from the base key and
        // the KSN; here the clear block is only XORed with the first eight bytes of a SHA-256 of
        // the KSN text.
        BigInteger clear = new BigInteger(1, clearPinBlock(pin, pan));
        BigInteger key = new BigInteger(1, java.util.Arrays.copyOf(sha256(text(ksn)), 8));
        return String.format("%016X", clear.xor(key));
    }

    /**
     * The chip card's processing up to the first cryptogram of the amount and currency asked for (converted, if the
     * cardholder took a currency conversion): the cardholder's verification, then its decision.
     */
    private static Map<String, String> authorize(PaxPaymentAppStandIn app, Map<String, String> request) throws IOException {
        app.transaction.put("amount", request.get("amount"));
        app.transaction.put("currency", request.get("currency"));
        if (app.aid == null || app.aid.isEmpty()) {
            return with(result(OK, "OK"), "authorizationResult", ONLINE_INDEX, "emvData", "");
        }
        String cvm = app.setting("card.cvm");
        String pinBlock = "";
        String ksn = "";
        boolean bypassed = false;
        String decision = app.setting("card.decision");
        if (cvm.endsWith("pin")) {
            String[] ended = enterPin(app, true, USER_ABORTED);
            if (ended != null && !ended[0].equals(OK)) {
                return result(ended[0], ended[1]);
            }
            bypassed = ended != null;
            if (bypassed) {
                app.cvmResults = "3F0000";
            } else if (cvm.equals("online-pin")) {
                ksn = app.nextKsn();
                pinBlock = pinBlock(app.setting("pin"), app.setting("card.pan"), ksn);
                app.cvmResults = "020000";
            } else if (app.setting("pin").equals(app.setting("card.pin", app.setting("pin")))) {
                app.cvmResults = "010002";
            } else {
                app.cvmResults = "010001";
                decision = "decline";
            }
        } else {
            app.cvmResults = cvm.equals("signature") ? "1E0300" : "1F0002";
        }
        String[] outcome = decision(decision);
        System.out.println("card " + outcome[2]);
        return with(result(OK, "OK"), "emvData", app.emvData(request.get("tags"), outcome[0], cryptogram(app, outcome[0]), false),
                "authorizationResult", outcome[1], "pinBlock", pinBlock, "ksn", ksn, "pinBypassed", String.valueOf(bypassed),
                "cvm", bypassed ? "7" : cvmCode(cvm));
    }

    /** The second cryptogram: approved (TC) if the host approved online with response code 00, else declined (AAC). */
    private static Map<String, String> completeOnline(PaxPaymentAppStandIn app, Map<String, String> request) {
        boolean approved = Boolean.parseBoolean(request.get("online")) && "00".equals(request.get("authResponseCode"))
                && "APPROVED".equals(request.get("status"));
        String cid = approved ? "40" : "00";
        System.out.println("host answered " + request.get("authResponseCode") + ": card " + (approved ? "approves (TC)" : "declines (AAC)"));
        return with(result(OK, "OK"), "emvData", app.emvData(request.get("tags"), cid, cryptogram(app, cid), true),
                "authorizationResult", approved ? APPROVED_INDEX : DECLINED_INDEX);
    }

    private static Map<String, String> getPinBlock(PaxPaymentAppStandIn app, Map<String, String> request) throws IOException {
        String[] ended = enterPin(app, Boolean.parseBoolean(request.get("allowBypass")), "ABORTED");
        if (ended != null) {
            return ended[0].equals(OK) ? result(OK, "OK", "pinBlock", "", "ksn", "") : result(ended[0], ended[1]);
        }
        String ksn = app.nextKsn();
        return result(OK, "OK", "pinBlock", pinBlock(app.setting("pin"), app.setting("card.pan"), ksn), "ksn", ksn);
    }

    /** Card data typed on the secure keyboard: a field at a time, each key told to the driver, then accepted or aborted. */
    private static Map<String, String> manualEntry(PaxPaymentAppStandIn app, String type, Map<String, String> request) throws IOException {
        switch (type) {
            case "manualStart":
                app.manualData.setLength(0);
                app.manualPan = null;
                System.out.println("secure entry for " + request.get("workflow") + " " + request.get("transactionType"));
                return result(OK, "OK");
            case "manualEnter": {
                String field = request.get("field");
                String typed = app.setting(field.equals("pan") ? "manual.pan" : "manual.cvv");
                for (int i = 0; i < typed.length(); i++) {
                    app.event("keyAdded");
                }
                if (app.setting("manual.entry").equals("abort")) {
                    app.event("abort");
                    System.out.println(field + " entry aborted");
                    return result(ABORTED, USER_ABORTED);
                }
                app.event("accept");
                app.manualData.append(typed).append('|');
                if (field.equals("pan")) {
                    app.manualPan = typed;
                }
                System.out.println(field + " entered at " + request.get("x") + "," + request.get("y") + ": " + "*".repeat(typed.length()));
                String ksn = app.nextKsn();
                return result(OK, "OK", "sred", PaxPaymentAppStandIn.encrypt(ksn, typed), "ksn", ksn,
                        "maskedPan", mask(app.manualPan == null ? "" : app.manualPan));
            }
            case "manualExpiry": {
                int month = Integer.parseInt(request.get("month"));
                if (month < 1 || month > 12) {
                    return result(ERROR, "INVALID EXPIRY");
                }
                app.manualData.append(String.format("%02d%02d", month, Integer.parseInt(request.get("year")) % 100)).append('|');
                return result(OK, "OK");
            }
            case "manualFinish": {
                if (app.manualPan == null) {
                    return result(ERROR, "NO CARD DATA");
                }
                String ksn = app.nextKsn();
                System.out.println("secure entry done");
                return result(OK, "OK", "sred", PaxPaymentAppStandIn.encrypt(ksn, app.manualData.toString()), "ksn", ksn,
                        "maskedPan", mask(app.manualPan));
            }
            case "manualUi":
                System.out.println("secure field look: " + request.get("configuration"));
                return result(OK, "OK");
            default:
                return result(ERROR, "UNKNOWN REQUEST " + type);
        }
    }
}
