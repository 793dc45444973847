package io.mpos.accessories.components.card;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;

public interface CardComponent extends AccessoryComponent {

    boolean isBusy();

    void abort();

    void readCard(ReadCardParameters parameters, ReadCardListener listener);
}
