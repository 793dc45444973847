/*
 * Callback through which a chain reports an AccessoryPinEvent and a count of PIN digits.
 */
package io.mpos.accessories.miura.chains.listener;

import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.shared.accessories.events.AccessoryPinEvent;

public interface PinEventListener {
    void onPinEvent(AbstractMiuraChainHandler chain, AccessoryPinEvent pinEvent, int pinDigits);
}
