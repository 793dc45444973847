/*
 * Checks card helpers on fixed inputs: the account number, its mask and service code cut from a
 * track 2 string, the scheme chosen for an AID, the cardholder verification read from a CVM
 * Results TLV, and CurrencyWrapper's currency data and formatting.
 */
package io.mpos.shared;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.helper.EmvHelper;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.Currency;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class CardRulesTest {

    @Test
    public void readsTrack2AndAid() {
        String track2 = ";4761739001010010=22122011143804400000?";

        // The mask keeps the first six and the last four of the sixteen digits before the
        // separator, and stars the six between them.
        assertEquals("476173******0010", CardHelper.maskAccountNumber(CardHelper.parseAccountNumberFromTrack2(track2)));
        // The service code skips the four digits after the separator and takes the next three.
        assertEquals("201", CardHelper.parseServiceCodeFromTrack2(track2));
        assertEquals(PaymentDetailsScheme.MAESTRO, CardHelper.schemeForAid(ByteHelper.fromHexString("A0000000043060")));
        assertEquals(PaymentDetailsScheme.MASTERCARD, CardHelper.schemeForAid(ByteHelper.fromHexString("A0000000041010")));
    }

    @Test
    public void readsTheCardholderVerificationFromCvmResults() {
        assertEquals(PaymentDetailsCustomerVerificationDetailed.ONLINE_PIN, cvm("42 03 00"));
        assertEquals(PaymentDetailsCustomerVerificationDetailed.SIGNATURE, cvm("1E 03 00"));
        assertEquals(PaymentDetailsCustomerVerificationDetailed.UNKNOWN, cvm("01 00 01"));
    }

    @Test
    public void formatsAmountsInTheCurrency() {
        CurrencyWrapper yen = new CurrencyWrapper(Currency.JPY, Locale.ENGLISH);

        assertEquals(392, yen.getIsoNumber());
        assertEquals(0, yen.getExponent());
        assertEquals("€1,234.50", new CurrencyWrapper(Currency.EUR, Locale.ENGLISH).formatAmountWithSymbol(new BigDecimal("1234.5")));
        assertEquals(578, new CurrencyWrapper(Currency.NOK).getIsoNumber());
        for (Currency currency : Currency.values()) {
            new CurrencyWrapper(currency); // each is a code that java.util.Currency knows
        }
    }

    /**
     * Wraps the hex value as tag 9F34, the EMV CVM Results, in a one-item list, which is the form
     * the helper reads from the ARQC data.
     */
    private static PaymentDetailsCustomerVerificationDetailed cvm(String hex) {
        return EmvHelper.getCustomerVerificationDetailedFromArqc(Collections.singletonList(
                new PrimitiveTlv(ByteHelper.intToStrippedByteArray(0x9F34), ByteHelper.fromHexString(hex))));
    }
}
