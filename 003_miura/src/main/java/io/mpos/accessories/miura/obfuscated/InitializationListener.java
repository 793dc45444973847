/*
 * Receives three string values on initialization, a notice when finished, or an error.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

public interface InitializationListener {

	void onInitialized(String firstValue, String secondValue, String thirdValue);

	void onFinished();

	void onError(MposError error);
}
