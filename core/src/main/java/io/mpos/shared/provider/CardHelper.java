package io.mpos.shared.provider;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.specs.helper.ByteHelper;

/**
 * Card facts from the application identifier (AID) and the track data.
 */
public final class CardHelper {

    // AID prefixes (the RID, and for Maestro the RID with its PIX), longest first
    private static final String[][] AIDS = {
            {"A0000000043060", "MAESTRO", "Maestro"},
            {"A000000003", "VISA", "Visa"},
            {"A000000004", "MASTERCARD", "Mastercard"},
            {"A000000025", "AMERICAN_EXPRESS", "American Express"},
            {"A000000065", "JCB", "JCB"},
            {"A000000152", "DISCOVER", "Discover"},
            {"A000000333", "UNION_PAY", "UnionPay"},
    };

    private CardHelper() {
    }

    public static PaymentDetailsScheme schemeForAid(byte[] aid) {
        String[] entry = entryForAid(aid);
        return entry == null ? PaymentDetailsScheme.UNKNOWN : PaymentDetailsScheme.valueOf(entry[1]);
    }

    /**
     * The scheme by the AID; the account number and track are not needed to tell it.
     */
    public static PaymentDetailsScheme schemeForAid(byte[] aid, String maskedAccountNumber, String maskedTrack2) {
        return schemeForAid(aid);
    }

    /**
     * The scheme's name for the AID, or null if it is unknown.
     */
    public static String nameForAID(byte[] aid) {
        String[] entry = entryForAid(aid);
        return entry == null ? null : entry[2];
    }

    public static String nameForAID(byte[] aid, String maskedAccountNumber, String maskedTrack2) {
        return nameForAID(aid);
    }

    private static String[] entryForAid(byte[] aid) {
        if (aid == null) {
            return null;
        }
        String hex = ByteHelper.toHexShortString(aid);
        for (String[] entry : AIDS) {
            if (hex.startsWith(entry[0])) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The account number with all but its first six and last four digits replaced by '*'.
     */
    public static String maskAccountNumber(String accountNumber) {
        if (accountNumber == null || accountNumber.length() <= 10) {
            return accountNumber;
        }
        int length = accountNumber.length();
        return accountNumber.substring(0, 6) + "*".repeat(length - 10) + accountNumber.substring(length - 4);
    }

    /**
     * Track 2 data with the account number in it masked as {@link #maskAccountNumber(String)} does.
     */
    public static String maskTrack2Data(String track2) {
        String accountNumber = parseAccountNumberFromTrack2(track2);
        return accountNumber.isEmpty() ? track2 : track2.replaceFirst(accountNumber, maskAccountNumber(accountNumber));
    }

    /**
     * The account number of track 2 data (";PAN=YYMMSSS...?" or the ICC form with 'D' as separator).
     */
    public static String parseAccountNumberFromTrack2(String track2) {
        String data = stripSentinel(track2);
        int separator = separatorIndex(data);
        return separator < 0 ? data : data.substring(0, separator);
    }

    /**
     * The three-digit service code of track 2 data: after the separator and the expiry date (YYMM).
     */
    public static String parseServiceCodeFromTrack2(String track2) {
        String data = stripSentinel(track2);
        int separator = separatorIndex(data);
        if (separator < 0 || data.length() < separator + 8) {
            return null;
        }
        return data.substring(separator + 5, separator + 8);
    }

    private static String stripSentinel(String track2) {
        return track2 == null ? "" : track2.replaceAll("^;|\\?.*$", "");
    }

    private static int separatorIndex(String data) {
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if (c == '=' || c == 'D' || c == 'd') {
                return i;
            }
        }
        return -1;
    }
}
