/*
 * Builds a fixed chain of accessory setup steps for a Verifone E105 accessory and starts it from
 * the head. A system initialization step comes first, and the information, encryption, status,
 * battery, card, key-press and PIN steps are appended behind it. The accessory and listener are
 * handed only to that first step.
 */
package io.mpos.accessories.verifone.utils;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.utils.accessorysetup.AccessoryInformationSetup;
import io.mpos.accessories.verifone.utils.accessorysetup.AccessoryStatusSetup;
import io.mpos.accessories.verifone.utils.accessorysetup.BatteryStatusSetup;
import io.mpos.accessories.verifone.utils.accessorysetup.CardStatusSetup;
import io.mpos.accessories.verifone.utils.accessorysetup.EncryptionStatusSetup;
import io.mpos.accessories.verifone.utils.accessorysetup.KeyPressSetup;
import io.mpos.accessories.verifone.utils.accessorysetup.PinSetup;
import io.mpos.accessories.verifone.utils.accessorysetup.SetupStep;
import io.mpos.accessories.verifone.utils.accessorysetup.SystemInitializeSetup;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

public final class AccessorySetupHelper
{
    public static void runAccessorySetup(VerifoneE105PaymentAccessory accessory, SuccessFailureListener listener)
    {
        // The accessory and listener are set on this head step alone; the appended steps get
        // neither of them here.
        SetupStep initializeSetup = new SystemInitializeSetup();
        initializeSetup.setAccessory(accessory);
        initializeSetup.setListener(listener);

        // Each setNext returns the appended step, so the steps run in the order listed.
        initializeSetup.setNext(new AccessoryInformationSetup()).setNext(new EncryptionStatusSetup()).setNext(new AccessoryStatusSetup())
                .setNext(new BatteryStatusSetup())
                .setNext(new CardStatusSetup())
                .setNext(new KeyPressSetup()).setNext(new PinSetup());

        // Execution starts at the head, and the chain is fully linked before this call.
        initializeSetup.execute();
    }
}
