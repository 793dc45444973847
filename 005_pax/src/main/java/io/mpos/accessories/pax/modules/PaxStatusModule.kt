/*
 * Fills the status module slot for the PAX accessory with attach methods whose bodies are empty.
 * No listener passed in is stored, so accessory, card, battery, key, PIN and interaction updates
 * never reach callers through this module. The nullable accessory is passed to
 * AbstractStatusModule.
 */
package io.mpos.accessories.pax.modules

import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.shared.accessories.modules.AbstractStatusModule
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener

internal class PaxStatusModule(accessory: PaymentAccessory?) : AbstractStatusModule(accessory) {

    /**
     * Empty companion object with no members.
     */
    companion object {

    }

    /**
     * The listener is neither stored nor called.
     */
    override fun attachToAccessoryStatusUpdates(listener: AccessoryStatusUpdateListener?) {

    }

    /**
     * Card insertion and removal are not reported here; card detection runs through the
     * card-processing module instead.
     */
    override fun attachToCardStatusUpdates(listener: AccessoryCardStatusUpdateListener?) {

    }

    override fun attachToBatteryStatusUpdates(listener: AccessoryBatteryStatusUpdateListener?) {

    }

    override fun attachToKeyPressedUpdates(listener: AccessoryKeyUpdateListener?) {

    }

    /**
     * PIN entry updates are not delivered through this module.
     */
    override fun attachToPinUpdates(listener: AccessoryPinUpdateListener?) {

    }

    override fun attachToInteractionEventsUpdates(listener: AccessoryInteractionUpdateEventListener?) {

    }

}
