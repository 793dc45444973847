/*
 * Turns a response's status word into an accessory error whose message is a fixed prefix followed
 * by SW1 and then SW2 in hex.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

public final class SwErrorFactory {

    public static MposError fromStatusWord(VipaResponse in) {
        final StringBuilder sb = new StringBuilder("Vipa message SW: ");
        sb.append(ByteHelper.toHexString(in.getSw1()));
        sb.append(ByteHelper.toHexString(in.getSw2()));
        return new DefaultMposError(ErrorType.ACCESSORY_ERROR, sb.toString());
    }

}
