/*
 * Only an interface: implementations supply the accessory's locale, which callers may also set,
 * plus read-only views of its idle screen, display, battery, card slot and workflow interaction.
 */
package io.mpos.accessories.payment;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.shared.accessories.modules.GenericNotificationDisplayModule;
import io.mpos.shared.workflows.WorkflowInteraction;

import java.util.Locale;

/**
 * An accessory that reads cards and takes part in payments.
 */
public interface PaymentAccessory extends Accessory {

    Locale getLocale();

    void setLocale(Locale locale);

    String[] getIdleScreenText();

    GenericNotificationDisplayModule getDisplayModule();

    AccessoryBatteryState getBatteryState();

    int getBatteryLevel();

    boolean isCardPresent();

    WorkflowInteraction getWorkflowInteraction();
}
