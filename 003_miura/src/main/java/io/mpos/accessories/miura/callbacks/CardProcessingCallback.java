package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

public interface CardProcessingCallback {
    void onTransactionStarted(DefaultTransaction transaction);

    boolean isFallbackAllowed(DefaultTransaction transaction);

    void onReaderReady(ChainHandler chainHandler, DefaultTransaction transaction);

    void onCardDataRequested(ChainHandler chainHandler, DefaultTransaction transaction);

    void onPinRequested(ChainHandler chainHandler, DefaultTransaction transaction);

    void onCancelled(ChainHandler chainHandler, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason reason);

    void onEmvError(ChainHandler chainHandler, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType errorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus);

    void onMagstripeDataRead(ChainHandler chainHandler, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation);

    void onError(ChainHandler chainHandler, DefaultTransaction transaction, MposError error);
}
