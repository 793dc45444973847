/*
 * Routes system-module requests (information, configuration, initialize, restart) and two extra
 * power calls to Verifone E105 step and handler objects, and runs each one immediately. Every call
 * casts the base class's accessory to VerifoneE105PaymentAccessory and passes the caller's
 * listener along, so the listener's notifications come from those objects rather than from this
 * class. The module holds no fields of its own.
 */
package io.mpos.accessories.verifone.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.PowerOffHandler;
import io.mpos.accessories.verifone.flows.PowerOnHandler;
import io.mpos.accessories.verifone.flows.steps.GetInformationStep;
import io.mpos.accessories.verifone.flows.steps.InitializeStep;
import io.mpos.accessories.verifone.flows.steps.RestartStep;
import io.mpos.accessories.verifone.flows.steps.SetConfigurationStep;
import io.mpos.accessories.verifone.flows.steps.SystemGetConfigurationOperation;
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
            // The step gets the accessory and listener only.
            new GetInformationStep((VerifoneE105PaymentAccessory) mAccessory, systemGetInformationListener).run();
        }

        @Override
        public void getConfiguration(SystemGetConfigurationListener systemGetConfigurationListener) {
            // Reading the configuration uses an operation class, while writing it uses
            // SetConfigurationStep.
            new SystemGetConfigurationOperation((VerifoneE105PaymentAccessory) mAccessory, systemGetConfigurationListener).run();
        }

        @Override
        public void setConfiguration(List list, SystemSetConfigurationListener systemSetConfigurationListener) {
            // The raw list is passed as the third argument, after the listener, and is not checked
            // or copied here.
            new SetConfigurationStep((VerifoneE105PaymentAccessory) mAccessory, systemSetConfigurationListener, list).run();

        }

        @Override
        public void setSoftware(List list, SystemSetSoftwareListener systemSetSoftwareListener) {

        }

        @Override
        public void setFirmware(List list, SystemSetSoftwareListener systemSetSoftwareListener) {

        }

        @Override
        public void initialize(SystemInitializeListener systemInitializeListener) {
            // Initialization runs through InitializeStep with the listener attached.
            new InitializeStep((VerifoneE105PaymentAccessory) mAccessory, systemInitializeListener).run();
        }

        @Override
        public void restart(SystemRestartListener systemRestartListener) {
            // The restart step receives the same accessory and listener pair as the other steps.
            new RestartStep((VerifoneE105PaymentAccessory) mAccessory, systemRestartListener).run();
        }

        /**
         * This is not an override, so callers need a VerifoneE105SystemModule reference.
         * PowerOnListener is referenced without an import, so it resolves in this package.
         */
        public void powerOn(PowerOnListener powerOnListener) {
            new PowerOnHandler((VerifoneE105PaymentAccessory) mAccessory, powerOnListener).run();
        }

        public void powerOff(PowerOffListener powerOffListener) {
            // Like powerOn, this is a module-specific method that delegates to a handler;
            // PowerOffListener also resolves in this package.
            new PowerOffHandler((VerifoneE105PaymentAccessory) mAccessory, powerOffListener).run();
        }
    }
