/*
 * Callback contract reporting whether an accessory operation succeeded or failed with an
 * MposError.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

interface AccessoryResultListener {

    void success(Accessory accessory);

    void failure(Accessory accessory, MposError error);
}
