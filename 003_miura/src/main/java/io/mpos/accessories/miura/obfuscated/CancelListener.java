/*
 * Callback that names the response handler being cancelled and its CancelReason.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

public interface CancelListener {

	void cancel(MiuraResponseHandler handler, AbstractCardProcessingModule.CancelReason reason);
}
