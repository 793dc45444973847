package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;

/**
 * The display module of an accessory that shows its own screens.
 */
public abstract class AbstractDisplayModule extends GenericNotificationDisplayModule {

    public AbstractDisplayModule(PaymentAccessory accessory) {
        super(accessory);
    }
}
