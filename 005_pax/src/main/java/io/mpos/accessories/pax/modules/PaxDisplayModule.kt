/*
 * Implements the display module for the PAX accessory as methods that report success without
 * showing anything on the device. Text and PIN updates are logged and their arguments are passed
 * straight back to the listener. The idle-screen timeout hooks have no effect.
 */
package io.mpos.accessories.pax.modules

import io.mpos.logger.logDebug
import io.mpos.accessories.Accessory
import io.mpos.accessories.pax.PaxPaymentAccessory
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.modules.AbstractDisplayModule
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import java.util.Arrays

internal class PaxDisplayModule(private val accessory: PaxPaymentAccessory) : AbstractDisplayModule(accessory) {

    /**
     * The listener receives the same array that was passed in, including null.
     */
    override fun displayText(text: Array<String>?, listener: GenericOperationSuccessFailureListener<Accessory, Array<String>>) {
        logDebug("displayText, text=${Arrays.toString(text)}")
        listener.onOperationSuccess(accessory, text)
    }

    /**
     * Success is reported at once, with no screen change on the device.
     */
    override fun displayIdleScreen(listener: DisplayIdleScreenListener) {
        listener.success(accessory)
    }

    override fun displayPinUpdate(pinInformation: PinInformation, text: Array<String>, listener: DisplayPinUpdateListener) {
        logDebug("displayPinUpdate, text=${Arrays.toString(text)}")
        // The PIN information and text are echoed unchanged to the listener.
        listener.success(accessory, pinInformation, text)
    }

    /**
     * No timer is started, so cancelDisplayIdleScreenAfterTimeout has nothing to stop.
     */
    override fun displayIdleScreenAfterTimeout() {

    }

    override fun cancelDisplayIdleScreenAfterTimeout() {

    }

}
