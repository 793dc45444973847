/*
 * Estimates a size as three quarters of a file's length and rewrites strings in place, swapping
 * fixed markers for other character sequences.
 */
package io.mpos.accessories.miura;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class MiuraUtils {
    public static long estimateEncodedSize(File cacheFile) {
        // Multiplying first keeps precision: a 400-byte file gives 300.
        return cacheFile.length() * 3 / 4;
    }

    public static void replaceSymbols(String[] strings) {
        String replacementOK = "[\u2714]";
        String replacementEUR = new String(new char[]{'\u0080'});
        String replacementEC = new String(new char[]{'\u0081', '\u0082'});

        Map<String, String> symbols = new HashMap<>();
        symbols.put("[OK]", replacementOK);
        symbols.put("\u20ac", replacementEUR);
        symbols.put("NFC", replacementEC);

        // Elements are overwritten in place; a null element would throw.
        for (int i = 0; i < strings.length; i++) {
            for (Map.Entry<String, String> entry : symbols.entrySet()) {
                strings[i] = strings[i].replace(entry.getKey(), entry.getValue());
            }
        }
    }
}
