package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

public interface DataListener {

	void data(NumericInputHandler handler, String data);

	void done(NumericInputHandler handler);

	void error(NumericInputHandler handler, MposError error);
}
