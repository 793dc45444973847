/*
 * Returns the accessory's log as one string, or an MposError through failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

public interface LogGetListener {

    void success(Accessory accessory, String log);

    void failure(Accessory accessory, MposError error);
}
