package io.mpos.accessories.vipa.util;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class AccessoryWhitelistValidator {
    /**
     * Names are lowercased before this test, so "CRT" and "Crt" endings are skipped as well.
     */
    private static final Set<String> EXCLUDED_SUFFIXES = Collections.singleton("crt");

    /**
     * Returns true if the first whitelist entry whose name begins with "vipa_" and that has a version defined
     * does not exactly match the software version of the accessory; false if there is no such entry.
     */
    public boolean isSoftwareVersionValid(AccessoryDetails details, List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements) {
        // The result is true on a mismatch: an entry "vipa_x" with version "2.0" and an accessory
        // reporting "2.1" gives true.
        return checkVersion("vipa_", whitelistAccessoryRequirements, details.getSoftwareVersion(), false);
    }

    /**
     * Returns true if the version of the first whitelist entry that has a version defined is not a prefix of
     * the OS version of the accessory; false if there is no such entry.
     */
    public boolean isOsVersionValid(AccessoryDetails details, List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements) {
        // An empty name start matches every name, so the first versioned entry that does not end
        // in "crt" is used, whatever its name.
        return checkVersion("", whitelistAccessoryRequirements, details.getOsVersion(), true);
    }

    /**
     * Returns true only if a whitelist entry for the name start is found and the accessory version does not match it,
     * either exactly or as a prefix.
     */
    private boolean checkVersion(String nameStart,
                                 List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements,
                                 String accessoryVersionString,
                                 boolean isPrefixMatch)
    {
        // A null list counts as having no requirement, so the result is false.
        if (whitelistAccessoryRequirements == null)
            return false;

        WhitelistAccessoryRequirement whitelistRequirementToCheck =
                findRequirement(nameStart, whitelistAccessoryRequirements);
        if (whitelistRequirementToCheck != null)
            return !matchesVersion(accessoryVersionString, whitelistRequirementToCheck.getVersion(), isPrefixMatch);

        return false;
    }

    /**
     * Prefix mode: whitelist "10.2" matches accessory "10.2.7". Exact mode: only "10.2" matches
     * "10.2".
     */
    private static boolean matchesVersion(String accessoryVersion, String whitelistVersion, boolean isPrefixMatch) {
        return isPrefixMatch
                ? accessoryVersion.startsWith(whitelistVersion)
                : whitelistVersion.equals(accessoryVersion);
    }

    private WhitelistAccessoryRequirement findRequirement(String nameStart,
                                                          List<WhitelistAccessoryRequirement> whitelistRequirementToCheck)
    {
        // The first qualifying entry wins, so list order decides which version is checked.
        for (WhitelistAccessoryRequirement r: whitelistRequirementToCheck) {
            String name = r.getName().toLowerCase();

            if (isExcludedName(name))
                continue;
            if (!name.startsWith(nameStart))
                continue;
            if (r.getVersion() == null)
                continue;
            return r;
        }

        return null;
    }

    private static boolean isExcludedName(String name) {
        for (String suf: EXCLUDED_SUFFIXES)
            if (name.endsWith(suf))
                return true;
        return false;
    }
}
