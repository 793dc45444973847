package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

public interface TransactionListener {

	void transactionStarted(MiuraTransactionChainHandler handler, DefaultTransaction transaction);

	void transactionFinished(DefaultTransaction transaction);

	boolean isCancellable(DefaultTransaction transaction);

	void cardRemovalRequested(MiuraTransactionChainHandler handler, DefaultTransaction transaction);

	void transactionAborted(MiuraTransactionChainHandler handler, DefaultTransaction transaction);

	void transactionCancelled(MiuraTransactionChainHandler handler, DefaultTransaction transaction,
		AbstractCardProcessingModule.CancelReason reason);

	void cardRead(NfcTransactionHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation);

	void emvError(MiuraTransactionChainHandler handler, DefaultTransaction transaction,
                  AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus);

	void transactionError(MiuraTransactionChainHandler handler, DefaultTransaction transaction, MposError error);
}
