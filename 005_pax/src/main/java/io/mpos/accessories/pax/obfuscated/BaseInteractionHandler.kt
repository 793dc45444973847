/*
 * Adapts a GenericInteraction so that PAN entry can be awaited as suspend calls on the main
 * dispatcher. PAN length updates are passed straight through without suspending.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.components.interaction.GenericInteraction
import io.mpos.shared.util.suspendCall
import kotlinx.coroutines.Dispatchers

/**
 * Wrapper for [GenericInteraction] with an easier to use API.
 */
internal abstract class BaseInteractionHandler internal constructor(private val genericInteraction: GenericInteraction) {
    suspend fun prepareForPanInput() = suspendCall(Dispatchers.Main) { genericInteraction.prepareForPanInput(this) }

    suspend fun processPanInput() = suspendCall(Dispatchers.Main) { genericInteraction.processPanInput(this) }

    /**
     * Runs on the caller's thread, unlike the two suspend methods above.
     */
    fun notifyPanLengthChanged(panLength: Int) = genericInteraction.panInputLengthChanged(panLength)
}
