/*
 * Handles key-press registration during setup. Success advances the chain, and failure reports to
 * the chain's listener. Each later key event is forwarded to the Verifone status module.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;

class KeyPressListener implements AccessoryKeyUpdateListener {

    final KeyPressSetup setup;

    KeyPressListener(KeyPressSetup setup) {
        this.setup = setup;
    }

    @Override
    public void success(Accessory accessory) {
        setup.next.execute();
    }

    @Override
    public void failure(Accessory accessory, MposError error) {
        setup.listener.onFailure(error);
    }

    /**
     * The status module must be a VerifoneE105StatusModule, or the cast throws ClassCastException.
     */
    public void update(Accessory accessory, AccessoryKeyEvent keyEvent) {
        ((VerifoneE105StatusModule) setup.accessory.getStatusModule()).notifyKeyPress(keyEvent);
    }
}
