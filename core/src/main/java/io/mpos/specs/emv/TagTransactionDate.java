/*
 * Builds and reads tag 9A, the Transaction Date, as a 3-byte numeric TLV of six digits YYMMDD. It
 * can be created from a Date or from a digit string, or wrapped from a parsed PrimitiveTlv. The
 * getters cut the inherited digit string into three two-digit fields.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TagTransactionDate extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9A);

    /** The date's form in the tag, YYMMDD. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyMMdd", Locale.ROOT);

    private TagTransactionDate(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The date as YYMMDD.
     */
    public static TagTransactionDate create(Date date) {
        // A new formatter on each call shares no state between threads; yyMMdd gives six digits in
        // the default time zone, which bcd packs two to a byte into 3 bytes.
        return new TagTransactionDate(bcd(new SimpleDateFormat("yyMMdd", Locale.ROOT).format(date), 3));
    }

    /**
     * The date as its digits YYMMDD.
     */
    public static TagTransactionDate create(String date) {
        // The string must already be the six digits YYMMDD; this overload does no date check.
        return new TagTransactionDate(bcd(date, 3));
    }

    public static TagTransactionDate wrap(PrimitiveTlv tlv) {
        return new TagTransactionDate(requireTag(tlv, TAG_BYTES).getValue());
    }

    /** The year's two digits. */
    public int getYY() {
        // Field 0 is the first two characters of the digit string.
        return digits(0);
    }

    public int getMM() {
        return digits(1);
    }

    public int getDD() {
        return digits(2);
    }

    private int digits(int index) {
        // Takes characters 2*index and 2*index+1, so index 1 reads characters 2-3. parseInt drops
        // a leading zero, so "05" gives 5. A value shorter than six digits throws
        // StringIndexOutOfBoundsException.
        return Integer.parseInt(getValueAsString().substring(2 * index, 2 * index + 2));
    }

    @Override
    public String getDescription() {
        return "Transaction Date";
    }
}
