/*
 * Callbacks through which a MiuraTransactionChainHandler reports a transaction's progress: start,
 * card-removal request, abort, cancellation with its reason, EMV error with fallback status, error
 * and finish.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.chain.NfcTransactionHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

public interface TransactionListener {

	void onTransactionStarted(MiuraTransactionChainHandler handler, DefaultTransaction transaction);

	/**
	 * Takes only the transaction, with no handler reference.
	 */
	void onTransactionFinished(DefaultTransaction transaction);

	/**
	 * Returns whether the given transaction may be cancelled.
	 */
	boolean isCancellable(DefaultTransaction transaction);

	void onCardRemovalRequested(MiuraTransactionChainHandler handler, DefaultTransaction transaction);

	void onTransactionAborted(MiuraTransactionChainHandler handler, DefaultTransaction transaction);

	void onTransactionCancelled(MiuraTransactionChainHandler handler, DefaultTransaction transaction,
		AbstractCardProcessingModule.CancelReason reason);

	/**
	 * Unlike the other callbacks, the card read is reported by an NfcTransactionHandler.
	 */
	void onCardRead(NfcTransactionHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation);

	void onEmvError(MiuraTransactionChainHandler handler, DefaultTransaction transaction,
                  AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus);

	void onTransactionError(MiuraTransactionChainHandler handler, DefaultTransaction transaction, MposError error);
}
