/*
 * Fits the Miura interaction component to the MotoComponent interface. Number, confirmation and
 * card-data requests, the busy state and abort go straight to the wrapped accessory. Order type,
 * review and UI configuration are answered at once through their listeners and never reach the
 * reader. Each result comes back through a listener callback, so the reader sets the timing of
 * forwarded calls.
 */
package io.mpos.accessories.miura.obfuscated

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

/**
 * Holds no state of its own, so every reader-facing action depends on the passed
 * MiuraInteractionComponent.
 */
internal class MiuraMotoComponent(private val accessory: MiuraInteractionComponent) : MotoComponent {
    override fun getType(): AccessoryComponentType {
        return AccessoryComponentType.MOTO
    }

    override fun askForOrderType(listener: AskForOrderTypeListener) {
        // Reports success with a null order type instead of a skip, so callers must accept a
        // missing order type.
        listener.success(null)
    }

    override fun askForNumber(parameters: AskForNumberInteractionParameters, listener: AskForNumberListener) {
        accessory.askForNumber(parameters, listener)
    }

    override fun askForConfirmation(parameters: AskForConfirmationInteractionParameters, listener: AskForConfirmationListener) {
        accessory.askForConfirmation(parameters, listener)
    }

    override fun askForCardDataWithParameters(parameters: AskForCardDataParameters, listener: AskForCardDataListener) {
        accessory.askForCardDataWithParameters(parameters, listener)
    }

    override fun askForReview(cardData: CardData, postalCode: String?, houseNumber: String?, listener: AskForConfirmationListener) {
        // Review always succeeds with OK at once. The card data, postal code and house number are
        // never shown or checked.
        listener.success(ConfirmationKey.OK);
    }

    override fun askForUiConfiguration(listener: AskForUiConfigurationListener) {
        // Skipping tells the caller that no UI configuration will come from this component.
        listener.skip();
    }


    override fun setUiConfiguration(configuration: SecureFieldUiConfiguration) {
        // The configuration is not used by this component
    }

    override fun isBusy(): Boolean {
        // Busy state is read from the shared accessory, so it also reflects interactions begun
        // outside this component.
        return accessory.isBusy
    }

    override fun abort() {
        accessory.abort()
    }
}
