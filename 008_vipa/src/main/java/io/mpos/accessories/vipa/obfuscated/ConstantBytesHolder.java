/*
 * Holds one byte array built once from an integer constant, and hands out that same array instance
 * on every call rather than a copy.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.helper.ByteHelper;

public final class ConstantBytesHolder {

    private static final byte[] DATA = ByteHelper.intToStrippedByteArray(0xDFA21F);

    public static final byte[] getData() {
        return DATA;
    }
}
