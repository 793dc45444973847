package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

public interface CancelCallback {
    void onCancelled(ChainHandler chainHandler, AbstractCardProcessingModule.CancelReason reason);
}
