package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.AccessoryComponent;

/**
 * Takes card data for mail or telephone orders.
 */
public interface MotoComponent extends AccessoryComponent {
}
