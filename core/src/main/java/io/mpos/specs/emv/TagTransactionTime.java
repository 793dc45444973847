/*
 * Builds and reads tag 9F21, the Transaction Time, as a 3-byte numeric TLV of six digits HHMMSS.
 * It can be created from a Date or from a digit string, or wrapped from a parsed PrimitiveTlv. The
 * getters cut the digit string into hour, minute and second.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TagTransactionTime extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F21);

    /** The time's form in the tag, HHMMSS. */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HHmmss", Locale.ROOT);

    private TagTransactionTime(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The time as HHMMSS.
     */
    public static TagTransactionTime create(Date date) {
        // A new formatter on each call shares no state between threads; HH is the 24-hour clock
        // 00-23 in the default time zone, and the six digits fill 3 BCD bytes.
        return new TagTransactionTime(bcd(new SimpleDateFormat("HHmmss", Locale.ROOT).format(date), 3));
    }

    /**
     * The time as its digits HHMMSS.
     */
    public static TagTransactionTime create(String time) {
        // The string must already be the six digits HHMMSS; no range check is done.
        return new TagTransactionTime(bcd(time, 3));
    }

    public static TagTransactionTime wrap(PrimitiveTlv tlv) {
        return new TagTransactionTime(requireTag(tlv, TAG_BYTES).getValue());
    }

    /**
     * Takes characters 0-1, so "093015" gives 9.
     */
    public int getHH() {
        return digits(0);
    }

    public int getMM() {
        return digits(1);
    }

    public int getSS() {
        return digits(2);
    }

    /**
     * Takes characters 2*index and 2*index+1; for "093015", index 1 gives 30 and index 2 gives 15.
     * A value shorter than six digits throws StringIndexOutOfBoundsException.
     */
    private int digits(int index) {
        return Integer.parseInt(getValueAsString().substring(2 * index, 2 * index + 2));
    }

    @Override
    public String getDescription() {
        return "Transaction Time";
    }
}
