/*
 * Callback through which a chain handler reports a PIN entry event together with a digit count.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.shared.accessories.events.AccessoryPinEvent;

public interface PinEventListener {

    void onPinEvent(AbstractMiuraChainHandler accessoryPinEventListener, AccessoryPinEvent event, int digits);

}
