/*
 * Base of the init chain. Each step holds the accessory, the shared success/failure listener and
 * the step to run after its own asynchronous call succeeds.
 */
package io.mpos.accessories.verifone.support.initsteps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

public abstract class InitStep {
    
    protected InitStep next;
    protected VerifoneE105PaymentAccessory accessory;
    protected SuccessFailureListener listener;
    
    public abstract void run();
    
    // links the given step after this one and returns it, so calls can be chained
    public InitStep setNext(InitStep next) {
        this.next = next;
        // Copies this step's accessory and listener into the appended step. They must therefore be
        // set before linking, and a later setAccessory or setListener call changes only the step
        // it is called on.
        this.next.accessory = accessory;
        this.next.listener = listener;
        return this.next;
    }
    
    public void setAccessory(VerifoneE105PaymentAccessory accessory) {
        this.accessory = accessory;
    }
    
    public void setListener(SuccessFailureListener listener) {
        this.listener = listener;
    }

}
