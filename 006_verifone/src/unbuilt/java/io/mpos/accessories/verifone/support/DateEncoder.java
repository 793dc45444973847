/*
 * Packs a millisecond timestamp into seven bytes, using the default calendar and time zone.
 */
package io.mpos.accessories.verifone.support;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateEncoder {
    
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss", Locale.getDefault());
    
    // one byte each: century, year of century, month, day, hour, minute, second
    public static byte[] toTimestampBytes(long timestamp) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final int year = cal.get(Calendar.YEAR);
        // A YEAR field of 1987 gives century 19 and rest 87; write keeps only the low eight bits
        // of each value.
        final int century = year/100;
        final int rest = year - century*100;
        out.write(century);
        out.write(rest);
        // Calendar months start at zero, so one is added to send January as 1.
        out.write(cal.get(Calendar.MONTH)+1);
        out.write(cal.get(Calendar.DAY_OF_MONTH));
        out.write(cal.get(Calendar.HOUR_OF_DAY));
        out.write(cal.get(Calendar.MINUTE));
        out.write(cal.get(Calendar.SECOND));
        return out.toByteArray();
    }

}
