/*
 * Attaches a listener for card insert and removal events to the status module.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

public class CardStatusSetup extends SetupStep {

    @Override
    public void execute() {
        accessory.getStatusModule().attachToCardStatusUpdates(new CardStatusListener(this));
    }

}
