/*
 * Display callback for DisplayTextComponent. It clears the owner's running flag and then forwards
 * success or the failure reason to the owner's listener.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

final class DisplayTextCompletionListener
    implements GenericOperationSuccessFailureListener<Accessory, String[]> {
    private DisplayTextComponent owner;

    DisplayTextCompletionListener(DisplayTextComponent owner) {
        this.owner = owner;
    }

    @Override
    public final void onOperationSuccess(Accessory accessory, String[] lines) {
        this.owner.running = false;
        // The listener may be null; running is cleared either way, so isRunning reports false once
        // the display finishes.
        if (this.owner.listener != null) {
            this.owner.listener.success();
        }

    }

    @Override
    public final void onOperationFailure(Accessory accessory, MposError reason) {
        this.owner.running = false;
        if (this.owner.listener != null) {
            this.owner.listener.failure(reason);
        }

    }
}
