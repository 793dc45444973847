package io.mpos.accessories.vipa.util;

import io.mpos.specs.helper.EnDecodeHelper;

/**
 * Groups raw bytes with their MD5 digest.
 */
public final class HashedBytes {
    private final byte[] rawBytes;

    /** the MD5 digest of the {@link #rawBytes} */
    private final byte[] digest;

    private HashedBytes(byte[] rawBytes, byte[] digest) {
        this.rawBytes = rawBytes;
        this.digest = digest;
    }

    /**
     * The array is stored without a copy, so changing it later leaves the digest stale.
     */
    public static HashedBytes fromRawBytes(byte[] rawBytes) {
        byte[] digestBytes = Md5Hasher.hash(rawBytes);
        return new HashedBytes(
                rawBytes,
                digestBytes
        );
    }

    public String digestHex() {
        return EnDecodeHelper.fromHex(digest);
    }
}
