/*
 * Callbacks from a NumericInputHandler: each entered string, the end of input, or an error.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

public interface DataListener {

	void onDataReceived(NumericInputHandler handler, String data);

	void onCompleted(NumericInputHandler handler);

	void onError(NumericInputHandler handler, MposError error);
}
