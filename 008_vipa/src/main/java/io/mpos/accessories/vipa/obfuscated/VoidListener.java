/*
 * Told when an operation starts, or when it fails with an error.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.MposError;

public interface VoidListener {
    void onStart();

    void onFailure(MposError reason);
}
