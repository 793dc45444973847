/*
 * Writes the object's string form through Log.d under the given tag, and skips a null object
 * without logging anything.
 */
package io.mpos.specs.helper;

import io.mpos.shared.helper.Log;
import io.mpos.specs.bertlv.TlvObject;

/**
 * Writes BER-TLV objects to the log.
 */
public final class TagLogHelper {

    private TagLogHelper() {
    }

    public static void logFullTlv(String tag, TlvObject tlv) {
        if (tlv != null) {
            Log.d(tag, tlv.toString());
        }
    }
}
