/*
 * Builds a Date from the transaction date and time TLVs in a system clock reply. If no TLVs are
 * parsed, systemTime stays null.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MiuraResponseSystemClock extends MiuraResponse {

	private Date systemTime = null;
	private final static DateFormat dateFormat = new SimpleDateFormat("yyMMdd hhmmss", Locale.getDefault());

	private MiuraResponseSystemClock(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();
		if (tlvs != null) {
			final TagTransactionDate dateTag =
					TagTransactionDate.wrap(findPrimitiveTlv(TagTransactionDate.TAG_BYTES));
			final TagTransactionTime timeTag =
					TagTransactionTime.wrap(findPrimitiveTlv(TagTransactionTime.TAG_BYTES));

			// Calendar.getInstance starts from the current moment. set replaces year through
			// second with the tag values, but milliseconds and time zone come from the current
			// moment and default zone.
			Calendar systemTime = Calendar.getInstance();
			systemTime.set(dateTag.getYY(), dateTag.getMM(), dateTag.getDD(), timeTag.getHH(), timeTag.getMM(), timeTag.getSS());
			this.systemTime = systemTime.getTime();
		}
	}

	public static MiuraResponseSystemClock wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseSystemClock(miuraResponse);
	}

}
