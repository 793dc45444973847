/*
 * Declares two fixed enum sets, held in a companion object, that describe what a card accessory
 * supports. One set lists payment features and the other lists the card-reading interfaces that
 * may be active. The abstract class has no members of its own, so callers read these sets only
 * through its companion.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.payment.PaymentAccessoryFeatures
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import java.util.EnumSet

internal abstract class AccessoryFeatureSets {

    companion object {
        /**
         * Holds sixteen features. EnumSet keeps them in enum declaration order, whatever order
         * they are listed in here.
         */
        val features = EnumSet.of(
            PaymentAccessoryFeatures.MAGNETIC_STRIPE,
            PaymentAccessoryFeatures.ICC,
            PaymentAccessoryFeatures.NFC,
            PaymentAccessoryFeatures.EMV_KERNEL,
            PaymentAccessoryFeatures.SRED_ENCRYPTION,
            PaymentAccessoryFeatures.PIN_ENCRYPTION,
            PaymentAccessoryFeatures.KEYPAD,
            PaymentAccessoryFeatures.DISPLAY,
            PaymentAccessoryFeatures.ONLINE_TRANSACTIONS,
            PaymentAccessoryFeatures.OFFLINE_TRANSACTIONS,
            PaymentAccessoryFeatures.OFFLINE_PIN,
            PaymentAccessoryFeatures.REFUND,
            PaymentAccessoryFeatures.NO_LIGHTS_DISPLAY,
            PaymentAccessoryFeatures.ANDROID_EMBEDDED,
            PaymentAccessoryFeatures.SCA_ONLINE_PIN_SUPPORT,
            PaymentAccessoryFeatures.PRINTER_EMBEDDED
        )

        /**
         * These three reading interfaces line up with the stripe, chip and contactless features in
         * the set above.
         */
        val activeInterfaces = EnumSet.of(
            AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE,
            AbstractCardProcessingModule.ActiveInterface.ICC,
            AbstractCardProcessingModule.ActiveInterface.NFC
        )
    }
}
