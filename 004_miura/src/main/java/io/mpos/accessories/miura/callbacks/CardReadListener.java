package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;

/**
 * Interface ("closure") to get calls about card read related events, like
 * the card being read.
 *
 */
public interface CardReadListener {

	/**
	 * Called if the card was read and the data is available.
	 * 
	 * @param handler
	 * @param cardType
	 * @param magstripeInformation
	 */
	public abstract void onCardRead(AbstractMiuraHandler handler,
									AbstractCardProcessingModule.CardType cardType,
									MagstripeInformation magstripeInformation);
	
	/**
	 * Called if the read was cancelled internally. This is not an error.
	 * 
	 * @param handler
	 * @param cancelReason
	 */
	public abstract void onCancel(AbstractMiuraHandler handler,
								  AbstractCardProcessingModule.CancelReason cancelReason);
	
	/**
	 * Called on errors, if they occurred.
	 * 
	 * @param handler
	 * @param mposError
	 */
	public abstract void onFailure(AbstractMiuraHandler handler,
								   MposError mposError);
	
}
