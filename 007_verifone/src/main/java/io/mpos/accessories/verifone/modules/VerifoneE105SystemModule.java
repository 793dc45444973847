/*
 * Forwards system operations on a Verifone E105 accessory to separate executors or handlers. These
 * cover reading information and configuration, writing configuration, initializing, restarting and
 * powering on or off. Each executor or handler gets the caller's listener and is started with
 * send(). The module keeps no state, and every call casts the accessory to
 * VerifoneE105PaymentAccessory. Software and firmware updates are not carried out for this
 * accessory.
 */
package io.mpos.accessories.verifone.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.ConfigurationModuleHandler;
import io.mpos.accessories.verifone.handlers.TransactionModuleHandler;
import io.mpos.accessories.verifone.handlers.executors.GetConfigurationExecutor;
import io.mpos.accessories.verifone.handlers.executors.GetInformationExecutor;
import io.mpos.accessories.verifone.handlers.executors.InitializeExecutor;
import io.mpos.accessories.verifone.handlers.executors.RestartExecutor;
import io.mpos.accessories.verifone.handlers.executors.SetConfigurationExecutor;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;

import java.util.List;

public class VerifoneE105SystemModule extends AbstractSystemModule {

    public VerifoneE105SystemModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void getInformation(SystemGetInformationListener systemGetInformationListener) {
        // The cast throws ClassCastException if the module was built with a different
        // PaymentAccessory type.
        new GetInformationExecutor((VerifoneE105PaymentAccessory) mAccessory, systemGetInformationListener).send();
    }

    @Override
    public void getConfiguration(SystemGetConfigurationListener systemGetConfigurationListener) {
        new GetConfigurationExecutor((VerifoneE105PaymentAccessory) mAccessory, systemGetConfigurationListener).send();
    }

    @Override
    public void setConfiguration(List configuration, SystemSetConfigurationListener systemSetConfigurationListener) {
        // The raw List is handed over without checks, and interpreting its elements is left to the
        // executor.
        new SetConfigurationExecutor((VerifoneE105PaymentAccessory) mAccessory, systemSetConfigurationListener, configuration).send();
    }

    // intentionally left empty
    @Override
    public void setSoftware(List configuration, SystemSetSoftwareListener systemSetSoftwareListener) {

    }

    // intentionally left empty
    @Override
    public void setFirmware(List configuration, SystemSetSoftwareListener systemSetSoftwareListener) {

    }

    @Override
    public void initialize(SystemInitializeListener systemInitializeListener) {
        new InitializeExecutor((VerifoneE105PaymentAccessory) mAccessory, systemInitializeListener).send();
    }

    @Override
    public void restart(SystemRestartListener systemRestartListener) {
        new RestartExecutor((VerifoneE105PaymentAccessory)mAccessory, systemRestartListener).send();
    }

    /**
     * Power-on is carried out by the configuration-module handler and power-off by the
     * transaction-module handler. Neither method overrides the base class, so callers need this
     * concrete type to reach them.
     */
    public void powerOn(final PowerOnListener powerOnListener) {
        new ConfigurationModuleHandler((VerifoneE105PaymentAccessory)mAccessory, powerOnListener).send();
    }

    public void powerOff(final PowerOffListener powerOffListener) {
        new TransactionModuleHandler((VerifoneE105PaymentAccessory)mAccessory, powerOffListener).send();
    }

}
