package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.tipping.TippingInteraction
import java.lang.ref.WeakReference

/**
 * An accessory that is the app's own device: the app hands in its screens for the accessory's entries.
 */
interface IntegratedAccessory {
    fun setMotoInteraction(motoInteraction: WeakReference<MotoInteraction>)

    fun setEbtInteraction(ebtInteraction: WeakReference<EbtInteraction>)

    fun setTippingInteraction(tippingInteraction: WeakReference<TippingInteraction>)

    fun setGiftCardInteraction(giftCardInteraction: WeakReference<GiftCardInteraction>)
}
