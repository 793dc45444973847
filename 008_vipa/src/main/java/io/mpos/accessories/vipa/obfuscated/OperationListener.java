/*
 * Success or failure of an operation run by a command module.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.MposError;

public interface OperationListener {
    void onSuccess(VipaCommandModule source);

    void onFailure(VipaCommandModule source, MposError error);
}
