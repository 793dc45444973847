package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

/**
 * The accessory's display: text lines of {@link #getLineWidth()} characters, the idle screen, the PIN entry.
 */
public abstract class GenericNotificationDisplayModule {

    /** Public, as the driver's listener classes reach the accessory through their module. */
    public PaymentAccessory mAccessory;
    private int mLineWidth;

    public GenericNotificationDisplayModule(PaymentAccessory accessory) {
        mAccessory = accessory;
    }

    public int getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
    }

    public abstract void displayText(String[] text, GenericOperationSuccessFailureListener<Accessory, String[]> listener);

    public abstract void displayIdleScreen(DisplayIdleScreenListener listener);

    public abstract void displayPinUpdate(PinInformation pinInformation, String[] text, DisplayPinUpdateListener listener);

    public abstract void displayIdleScreenAfterTimeout();

    public abstract void cancelDisplayIdleScreenAfterTimeout();
}
