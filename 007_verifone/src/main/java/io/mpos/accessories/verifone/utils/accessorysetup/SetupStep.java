/*
 * Base of a chain of setup steps that share one accessory and one result listener.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

public abstract class SetupStep {
    protected SetupStep next;
    protected VerifoneE105PaymentAccessory accessory;
    protected SuccessFailureListener listener;

    /**
     * Sets the next step and returns a reference so that setups can be chained
     */
    public SetupStep setNext(SetupStep next) {
        this.next = next;
        // Both values are copied at this point, so call setAccessory and setListener on the first
        // step before chaining. A null next throws NullPointerException here.
        this.next.accessory = accessory;
        this.next.listener = listener;
        return next;
    }

    public abstract void execute();

    public void setAccessory(VerifoneE105PaymentAccessory accessory) {
        this.accessory = accessory;
    }

    public void setListener(SuccessFailureListener listener) {
        this.listener = listener;
    }
}
