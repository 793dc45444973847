/*
 * Builds a Date from the transaction date and time tags of a system clock response when it carries
 * TLV data; otherwise dateTime stays null.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;

import java.util.Calendar;
import java.util.Date;

/**
 * Provide clock.
 */
public class MiuraResponseSystemClock extends MiuraResponse {

    private Date dateTime = null;

    private MiuraResponseSystemClock( MiuraResponse copy) {
        super(copy);
        validate();

        if ( tlv != null) {
            TagTransactionDate date = TagTransactionDate.wrap(getPrimitive(TagTransactionDate.TAG_BYTES));
            TagTransactionTime time = TagTransactionTime.wrap(getPrimitive(TagTransactionTime.TAG_BYTES));
            // Calendar.getInstance starts from the current moment in the default time zone, and
            // set overwrites only the date and time-of-day fields.
            Calendar calendar = Calendar.getInstance();

            calendar.set(date.getYY(), date.getMM(), date.getDD(),time.getHH(), time.getMM(), time.getSS());
            dateTime = calendar.getTime();
        }
    }

    public static MiuraResponseSystemClock wrap(MiuraResponse copy) {
        return new MiuraResponseSystemClock(copy);
    }
}
