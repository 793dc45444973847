package io.mpos.accessories.vipa.obfuscated;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

public interface CancelableCardListener extends OperationListener {
    void onCancelled(VipaIccCardDetectionHandler handler, AbstractCardProcessingModule.CancelReason reason);
}
