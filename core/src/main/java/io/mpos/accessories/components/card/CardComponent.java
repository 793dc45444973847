/*
 * Reads a card on the accessory and reports the card details, an abort or a failure to the
 * ReadCardListener.
 */
package io.mpos.accessories.components.card;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;

public interface CardComponent extends AccessoryComponent {

    void readCard(ReadCardParameters parameters, ReadCardListener listener);
}
