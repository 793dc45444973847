package io.mpos.accessories;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;

/**
 * A device that the SDK talks to through a communication module.
 */
public interface Accessory {

    AccessoryType getType();

    AccessoryFamily getFamily();

    AccessoryConnectionState getConnectionState();

    AccessoryDetails getAccessoryDetails();

    AccessoryComponent getAccessoryComponent(AccessoryComponentType accessoryComponentType);
}
