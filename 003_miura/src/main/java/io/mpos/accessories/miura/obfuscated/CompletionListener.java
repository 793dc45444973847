/*
 * Tells the owner whether a response handler completed its work or failed with an error.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

public interface CompletionListener {

	void onCompleted(MiuraResponseHandler handler);

	void onError(MiuraResponseHandler handler, MposError error);
}
