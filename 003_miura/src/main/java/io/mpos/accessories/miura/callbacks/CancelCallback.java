/*
 * Lets a chain handler report that it was cancelled, passing itself and the reason.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

public interface CancelCallback {
    void onCancelled(AbstractMiuraHandler chainHandler, AbstractCardProcessingModule.CancelReason reason);
}
