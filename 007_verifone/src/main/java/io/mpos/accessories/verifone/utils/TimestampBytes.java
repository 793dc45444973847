/*
 * Turns a millisecond timestamp into a seven-byte calendar encoding in the default time zone.
 */
package io.mpos.accessories.verifone.utils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class TimestampBytes
{
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss");

    public static byte[] encodeTimestamp(long timestamp)
    {
        // Encodes the time as raw bytes: century, year of century, month, day, hour (24h), minute, second.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        int year = calendar.get(Calendar.YEAR);
        // The year is split into hundreds and remainder, so a year of 100*c + r is written as
        // bytes c and r.
        int cb1 = year / 100;
        int cb2 = year - 100 * cb1;
        byteOut.write(cb1);
        byteOut.write(cb2);
        // Calendar months start at zero, so the +1 gives 1 to 12. Each field is written as its
        // plain binary value, so minute 45 becomes byte 0x2D.
        byteOut.write(calendar.get(Calendar.MONTH) + 1);
        byteOut.write(calendar.get(Calendar.DAY_OF_MONTH));
        byteOut.write(calendar.get(Calendar.HOUR_OF_DAY));
        byteOut.write(calendar.get(Calendar.MINUTE));
        byteOut.write(calendar.get(Calendar.SECOND));
        return byteOut.toByteArray();
    }
}
