/*
 * Listener that resumes its workflow when an operation finishes. Success and failure both call
 * proceed on the owner, and the result array and error are dropped.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

final class SClosure implements GenericOperationSuccessFailureListener<Accessory, String[]> {

    private VipaAccessoryWorkflow owner;

    SClosure(VipaAccessoryWorkflow owner) {
        this.owner = owner;
    }

    @Override
    public final void onOperationSuccess(Accessory s, String[] array) {
        this.owner.proceed();
    }

    @Override
    public final void onOperationFailure(Accessory s, MposError mposError) {
        this.owner.proceed();
    }
}
