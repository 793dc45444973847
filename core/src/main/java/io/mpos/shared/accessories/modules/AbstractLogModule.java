package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;

/**
 * The accessory's own log: fetch it, delete it.
 */
public abstract class AbstractLogModule {

    /** Public, as the driver's listener classes reach the accessory through their module. */
    public PaymentAccessory mAccessory;

    public AbstractLogModule(PaymentAccessory accessory) {
        mAccessory = accessory;
    }

    public abstract void getLog(LogGetListener listener);

    public abstract void deleteLog(LogDeleteListener listener);
}
