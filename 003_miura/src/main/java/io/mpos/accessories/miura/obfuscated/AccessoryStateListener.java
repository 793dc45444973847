/*
 * Single callback reporting an AccessoryState along with the MiuraResponseHandler that produced
 * it.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryState;

public interface AccessoryStateListener {
    void update(MiuraResponseHandler responseHandler, AccessoryState accessoryState);
}
