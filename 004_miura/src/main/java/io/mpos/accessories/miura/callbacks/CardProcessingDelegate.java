/*
 * Forwards card processing outcomes from Miura chain handlers to a
 * CardProcessingStartTransactionListener, always passing the stored accessory as the first
 * argument. The terminal outcomes (alternative card, approved, identified, declined, cancel, EMV
 * error and failure) first take the reporting handler out of the accessory's chain and then call
 * the listener. Online authorization and the identification question leave the chain untouched.
 * The listener may be null: notifications are then dropped after the handler removal, and
 * continueAfterIdentification answers false.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * A delegate used by e.g. the card reader to notify its listener (which may
 * be null), while doing some common operations for these events.
 * 
 *
 */
public class CardProcessingDelegate {
	/**
	 * Accessory whose chain handlers are removed, and which is passed to every listener callback;
	 * it is set once in the constructor.
	 */
	private MiuraPaymentAccessory accessory;
	/**
	 * Optional receiver of all notifications; when it is null, each terminal notify method only
	 * removes the handler from the chain.
	 */
	private CardProcessingStartTransactionListener listener;
	
	public void notifyAlternativeCard(AbstractMiuraHandler handler, 
									  DefaultTransaction transaction, 
									  AbstractCardProcessingModule.CardType cardType, 
									  MagstripeInformation magstripeInformation) {
		
		// Removal comes before the null check, so the finished handler leaves the chain whether or
		// not anyone listens, and it is gone before the listener runs.
		accessory.removeChainHandler(handler);
		if (listener != null) {
			listener.alternativeCard(accessory, transaction, cardType, magstripeInformation);
		}
	}
	
	public void notifyApproved(AbstractMiuraHandler handler, 
							   DefaultTransaction transaction) {
		accessory.removeChainHandler(handler);
		if (listener != null) {
			listener.approved(accessory, transaction);
		}
	}
	
	/**
	 * Unlike the terminal notifications, this takes no handler and removes nothing from the chain.
	 */
	public void notifyOnlineAuthorization(DefaultTransaction transaction) {
		if (listener != null) {
			this.listener.onlineAuthorization(this.accessory, transaction);
		}
	}
	
	/**
	 * Asks the listener whether processing should go on after identification; with no listener the
	 * answer is false.
	 */
	public boolean continueAfterIdentification(DefaultTransaction transaction) {
		if (listener != null) {
			return this.listener.continueAfterIdentification(this.accessory, transaction);
		} else {
			return false;
		}
	}
	
	public void notifyIdentified(AbstractMiuraHandler handler,
								 DefaultTransaction transaction) {
		accessory.removeChainHandler(handler);
		if (listener != null) {
			this.listener.identified(this.accessory, transaction);
		}
	}
	
	public void notifyDeclined(AbstractMiuraHandler handler, 
							   DefaultTransaction transaction) {
		accessory.removeChainHandler(handler);
		if (listener != null) {
			listener.declined(accessory, transaction);
		}
	}

	public void notifyCancel(AbstractMiuraHandler handler, 
							 DefaultTransaction transaction,
							 AbstractCardProcessingModule.CancelReason cancelReason) {
		accessory.removeChainHandler(handler);
		if (listener != null) {
			listener.cancel(accessory, transaction, cancelReason);
		}
	}

	public void notifyEmvError(AbstractMiuraHandler handler, 
							   DefaultTransaction transaction, 
							   AbstractCardProcessingModule.EmvErrorType emvErrorType, 
							   AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
		accessory.removeChainHandler(handler);
		if (listener != null) {
			listener.emvError(accessory, transaction, emvErrorType, fallbackStatus);
		}
	}

	public void notifyFailure(AbstractMiuraHandler handler, 
							  DefaultTransaction transaction, 
							  MposError mposError) {
		accessory.removeChainHandler(handler);
		if (listener != null) {
			listener.failure(accessory, transaction, mposError);
		}
	}
	
	public CardProcessingDelegate(
			CardProcessingStartTransactionListener listener,
			MiuraPaymentAccessory accessory) {
		super();
		this.listener = listener;
		this.accessory = accessory;
	}
	
}
