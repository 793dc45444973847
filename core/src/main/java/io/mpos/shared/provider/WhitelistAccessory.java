package io.mpos.shared.provider;

import io.mpos.accessories.AccessoryFamily;
import io.mpos.paymentdetails.PaymentDetailsScheme;

import java.util.List;
import java.util.Map;

/**
 * What the provider requires of an accessory family: its terminal id per scheme, and the configuration, software and
 * firmware files it must hold (null if none).
 */
public class WhitelistAccessory {

    private final AccessoryFamily mAccessoryFamily;
    private final Map<PaymentDetailsScheme, String> mTerminalIds;
    private final List<WhitelistAccessoryRequirement> mRequiredConfiguration;
    private final List<WhitelistAccessoryRequirement> mRequiredSoftware;
    private final List<WhitelistAccessoryRequirement> mRequiredFirmware;

    public WhitelistAccessory(AccessoryFamily accessoryFamily, Map<PaymentDetailsScheme, String> terminalIds,
                              List<WhitelistAccessoryRequirement> requiredConfiguration,
                              List<WhitelistAccessoryRequirement> requiredSoftware,
                              List<WhitelistAccessoryRequirement> requiredFirmware) {
        mAccessoryFamily = accessoryFamily;
        mTerminalIds = terminalIds;
        mRequiredConfiguration = requiredConfiguration;
        mRequiredSoftware = requiredSoftware;
        mRequiredFirmware = requiredFirmware;
    }

    public AccessoryFamily getAccessoryFamily() {
        return mAccessoryFamily;
    }

    /**
     * The terminal id for the scheme, or null.
     */
    public String getTerminalId(PaymentDetailsScheme scheme) {
        return mTerminalIds.get(scheme);
    }

    public List<WhitelistAccessoryRequirement> getRequiredConfiguration() {
        return mRequiredConfiguration;
    }

    public List<WhitelistAccessoryRequirement> getRequiredSoftware() {
        return mRequiredSoftware;
    }

    public List<WhitelistAccessoryRequirement> getRequiredFirmware() {
        return mRequiredFirmware;
    }

    private String mConfigurationVersion = "";

    /**
     * The version of the configuration files as a whole.
     */
    public String getConfigurationVersion() {
        return mConfigurationVersion;
    }

    public void setConfigurationVersion(String configurationVersion) {
        mConfigurationVersion = configurationVersion;
    }
}
