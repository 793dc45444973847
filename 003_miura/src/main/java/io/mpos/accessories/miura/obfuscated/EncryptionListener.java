/*
 * Reports a change in encryption details seen by an EncryptionStatusHandler, with the state before
 * and after, or an error from it.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetailsState;

public interface EncryptionListener {

	void onEncryptionDetailsChanged(EncryptionStatusHandler handler, EncryptionDetailsState originalStatus,
                                    EncryptionDetailsState newStatus);

	void onError(EncryptionStatusHandler handler, MposError error);
}
