package io.mpos.accessories.vipa.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Is a stateless class that contain functions for MD5 hashes.
 */
public final class Md5Hasher {
    /**
     * Returns null instead of throwing when MD5 is unavailable, so callers must handle null. A new
     * digest is made per call, so no state is shared.
     */
    public static byte[] hash(byte[] data) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ignored) {
            // in practice this should not happen.
            return null;
        }

        messageDigest.update(data);
        return messageDigest.digest();
    }
}
