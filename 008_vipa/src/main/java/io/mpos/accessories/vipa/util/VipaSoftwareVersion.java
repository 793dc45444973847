/*
 * Parses a dotted VIPA version string into integer parts that AccessorySoftwareVersion compares.
 */
package io.mpos.accessories.vipa.util;

import io.mpos.accessories.AccessorySoftwareVersion;
import io.mpos.logger.Log;

public final class VipaSoftwareVersion extends AccessorySoftwareVersion<VipaSoftwareVersion> {
    public VipaSoftwareVersion(String version) {
        super(version);
    }

    @Override
    protected Integer[] getVersionParts() {
        String[] versionParts = getVersion().split("\\.");
        // Only logs the mismatch; any number of parts is still parsed, so "1.2.3" gives [1, 2, 3].
        if (versionParts.length != 4) {
            Log.w("VipaAccessorySoftwareVersion", String.format("Vipa version (%s) does not have 4 parts.", getVersion()));
        }

        versionParts[versionParts.length - 1] = versionParts[versionParts.length - 1].split("-")[0];
        Integer[] result = new Integer[versionParts.length];
        for (int i = 0; i < versionParts.length; i++) {
            result[i] = Integer.parseInt(versionParts[i]);
        }

        return result;
    }
}
