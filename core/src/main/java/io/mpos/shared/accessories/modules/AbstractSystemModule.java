/*
 * Base that each driver extends for its system jobs; all seven operations are abstract and report
 * back only through their own listener, not by return value.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

/**
 * The accessory's system jobs: set up after connecting, tell its details, its configuration, update and restart.
 */
public abstract class AbstractSystemModule {

    /** Public, as the driver's listener classes reach the accessory through their module. */
    public PaymentAccessory mAccessory;

    public AbstractSystemModule(PaymentAccessory accessory) {
        mAccessory = accessory;
    }

    public abstract void initialize(SystemInitializeListener listener);

    public abstract void getInformation(SystemGetInformationListener listener);

    public abstract void getConfiguration(SystemGetConfigurationListener listener);

    /**
     * Takes the configuration files to install as whitelist requirements, the same list type that
     * the software and firmware updates take.
     */
    public abstract void setConfiguration(List<WhitelistAccessoryRequirement> configurationFiles, SystemSetConfigurationListener listener);

    public abstract void setSoftware(List<WhitelistAccessoryRequirement> softwareFiles, SystemSetSoftwareListener listener);

    /**
     * Firmware shares SystemSetSoftwareListener with setSoftware, so both updates report through
     * the same callback type and a listener may serve either.
     */
    public abstract void setFirmware(List<WhitelistAccessoryRequirement> firmwareFiles, SystemSetSoftwareListener listener);

    public abstract void restart(SystemRestartListener listener);
}
