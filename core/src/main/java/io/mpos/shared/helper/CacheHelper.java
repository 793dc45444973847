package io.mpos.shared.helper;

import java.io.File;

/**
 * Where the SDK keeps downloaded files (as base64 text): the folder named by the system property io.mpos.cache,
 * else mpos-cache in the temporary folder.
 */
public final class CacheHelper {

    private static final CacheHelper INSTANCE = new CacheHelper();

    private CacheHelper() {
    }

    public static CacheHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The cached file of that name, or null if it is not cached.
     */
    public File getLocation(String filename) {
        File folder = new File(System.getProperty("io.mpos.cache", new File(System.getProperty("java.io.tmpdir"), "mpos-cache").getPath()));
        File file = new File(folder, filename);
        return file.isFile() ? file : null;
    }
}
