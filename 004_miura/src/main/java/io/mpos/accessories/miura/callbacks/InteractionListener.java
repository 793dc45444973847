package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.InteractionResult;

/**
 * Interface for UI interactions like texts or simple queries like
 * prompting of the user to confirm something.
 * 
 */
public interface InteractionListener {
	
	/**
	 * Called with the result of the interaction.
	 * 
	 * @param result
	 */
	public abstract void onInteractionResult(
			AbstractMiuraHandler handler, InteractionResult result);

	/**
	 * May be called by handlers if an error occurs.
	 * 
	 * @param handler
	 * @param mposError
	 */
	public abstract void onFailure(AbstractMiuraHandler handler,
								   MposError mposError);

}
