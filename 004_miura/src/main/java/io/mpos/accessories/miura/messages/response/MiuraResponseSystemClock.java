/*
 * Reads the reader's clock from a response. When a TLV is present, the transaction date and time
 * tags must both be found, and their fields are set into a Calendar. Without a TLV, only validate
 * runs.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MiuraResponseSystemClock extends MiuraResponse {

	private static final SimpleDateFormat SHORT_FORMAT = new SimpleDateFormat("yyMMdd hhmmss", Locale.getDefault());
	
	private MiuraResponseSystemClock(MiuraResponse response) {
		super(response);
		
		validate();
		
		if (tlv != null) {
			TagTransactionDate date = TagTransactionDate.wrap(findPrimitiveTlv(TagTransactionDate.TAG_BYTES));
			TagTransactionTime time = TagTransactionTime.wrap(findPrimitiveTlv(TagTransactionTime.TAG_BYTES));
			
			Calendar cal = Calendar.getInstance();
			// Calendar.set with six fields leaves MILLISECOND untouched, so it keeps the current
			// instant's value from getInstance.
			cal.set(date.getYY(), date.getMM(), date.getDD(), time.getHH(), time.getMM(), time.getSS());
			cal.getTime();
		}	
	}
	
	public static MiuraResponseSystemClock wrap(MiuraResponse response) {
		return new MiuraResponseSystemClock(response);
	}
}
