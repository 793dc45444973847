/*
 * Presents a VIPA interaction component as a MOTO component. Number, confirmation and card data
 * prompts, as well as busy state and abort, pass straight to the wrapped delegate. The MOTO-only
 * steps answer their listeners immediately on the calling thread and never reach the terminal.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.interaction.AskForCardDataListener
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.CardData
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.MotoComponent
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.shared.accessories.SecureFieldUiConfiguration

internal class MotoComponentDelegate(
    private val delegate: VipaInteractionComponent,
) : MotoComponent {

    /**
     * Reports success with no order type instead of asking the user for one.
     */
    override fun askForOrderType(listener: AskForOrderTypeListener) {
        listener.success(null)
    }

    /**
     * Always reports MOTO, even though the prompts themselves come from the wrapped interaction
     * component.
     */
    override fun getType(): AccessoryComponentType = AccessoryComponentType.MOTO

    override fun askForNumber(
        parameters: AskForNumberInteractionParameters,
        listener: AskForNumberListener,
    ) {
        delegate.askForNumber(parameters, listener)
    }

    override fun askForConfirmation(
        parameters: AskForConfirmationInteractionParameters,
        listener: AskForConfirmationListener,
    ) {
        delegate.askForConfirmation(parameters, listener)
    }

    override fun askForCardDataWithParameters(
        parameters: AskForCardDataParameters,
        listener: AskForCardDataListener,
    ) {
        delegate.askForCardDataWithParameters(parameters, listener)
    }

    /**
     * No review is shown: the card data, postal code and house number are ignored and OK is
     * returned at once, so the caller always proceeds as if the user confirmed.
     */
    override fun askForReview(
        cardData: CardData,
        postalCode: String?,
        houseNumber: String?,
        listener: AskForConfirmationListener,
    ) {
        listener.success(ConfirmationKey.OK)
    }

    /**
     * Calls skip on the listener, so no UI configuration is requested.
     */
    override fun askForUiConfiguration(configuration: AskForUiConfigurationListener) {
        configuration.skip()
    }

    override fun setUiConfiguration(configuration: SecureFieldUiConfiguration) {
        TODO("Not yet implemented")
    }

    /**
     * Busy state and abort reflect only the delegate, since this class keeps no state of its own.
     */
    override fun isBusy(): Boolean = delegate.isBusy

    override fun abort() {
        delegate.abort()
    }
}
