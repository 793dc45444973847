/*
 * Starts the accessory's asynchronous setup by building a fixed chain of init steps and running
 * its head. A step calls the next one only from its success callback, so the steps run one after
 * another: system init, system info, encryption status, then accessory, battery, card, key and PIN
 * updates. A failure in any step goes to the given listener and stops the chain, and the PIN step
 * reports overall success.
 */
package io.mpos.accessories.verifone.support;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.support.initsteps.AccessoryStatusStep;
import io.mpos.accessories.verifone.support.initsteps.BatteryStatusStep;
import io.mpos.accessories.verifone.support.initsteps.CardStatusStep;
import io.mpos.accessories.verifone.support.initsteps.EncryptionStatusStep;
import io.mpos.accessories.verifone.support.initsteps.InitStep;
import io.mpos.accessories.verifone.support.initsteps.KeyStatusStep;
import io.mpos.accessories.verifone.support.initsteps.PinStatusStep;
import io.mpos.accessories.verifone.support.initsteps.SystemInfoStep;
import io.mpos.accessories.verifone.support.initsteps.SystemInitStep;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

public final class AccessoryInitializer {

    public static void initialize(VerifoneE105PaymentAccessory accessory, SuccessFailureListener successFailureListener) {
        InitStep initChain = new SystemInitStep();
        // The accessory and listener must be set on the head before setNext is called, because
        // setNext copies them from the current step into each step it appends.
        initChain.setAccessory(accessory);
        initChain.setListener(successFailureListener);

        // Each setNext returns the step it just appended, so this chain links every step after the
        // one before it rather than all after the head.
        initChain.setNext(new SystemInfoStep())
                .setNext(new EncryptionStatusStep())
                .setNext(new AccessoryStatusStep())
                .setNext(new BatteryStatusStep())
                .setNext(new CardStatusStep())
                .setNext(new KeyStatusStep())
                .setNext(new PinStatusStep());

        // Returns at once; the outcome arrives later through the listener.
        initChain.run();
    }

}
