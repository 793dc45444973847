/*
 * Publishes PIN-entry and waiting-for-selection display updates for one payment accessory on an
 * Otto event bus. startPinEntry opens online PIN entry, updatePinDisplay turns each later
 * interaction event into a PIN status with the digit count, and showWaitingForSelection posts
 * localized text. No state is kept between calls beyond the accessory and the bus.
 */
package io.mpos.accessories.vipa.obfuscated;

import com.squareup.otto.Bus;

import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.vipa.VipaPaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.accessories.displayupdate.DefaultDisplayUpdateSupport;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionState;

public final class VipaDisplayUpdater {
    final private Bus bus;
    final private VipaPaymentAccessory accessory;

    public VipaDisplayUpdater(VipaPaymentAccessory accessory, Bus bus) {
        this.accessory = accessory;
        this.bus = bus;
    }

    public final void startPinEntry(final DefaultTransaction transaction) {
        // The state change comes before the event, so subscribers see the transaction already
        // awaiting the PIN; the event reports online PIN with zero digits.
        transaction.propagateStateChange(TransactionState.AWAITING_PIN);
        bus.post(new AccessoryDisplayedTextUpdateBusEvent(null, DisplayUpdateType.PIN,
                new DefaultPINDisplayUpdateSupport(accessory, new DefaultPinInformation(PinInformationStatus.STARTED, PinInformation.PinType.ONLINE, 0))));
    }

    public final void updatePinDisplay(AccessoryInteractionUpdateEvent event, int pinDigitCount) {
        PinInformationStatus status = null;
        // Every update posted from here is typed as offline PIN, whatever the event.
        PinInformation.PinType type = PinInformation.PinType.OFFLINE;
        switch (event) {
            case PIN_LAST_TRY:
                status = PinInformationStatus.LAST_TRY;
                break;

            case PIN_ENTRY_ERROR:
            case PIN_ENTRY_COMPLETED:
                status = PinInformationStatus.UPDATED;
                break;

            case PIN_INCORRECT:
                status = PinInformationStatus.INCORRECT;
                break;

            case PIN_OK:
                status = PinInformationStatus.COMPLETED;
                break;

            case UNKNOWN:
            case PIN_DIGITS_CHANGED:
                // Example: 0 digits gives STARTED and 4 digits gives UPDATED. An event without a
                // case leaves status null and is still posted, while a null event throws
                // NullPointerException at the switch.
                status = pinDigitCount == 0 ? PinInformationStatus.STARTED : PinInformationStatus.UPDATED;
                break;
        }
        DefaultPINDisplayUpdateSupport support = new DefaultPINDisplayUpdateSupport(accessory, new DefaultPinInformation(status, type, pinDigitCount));
        bus.post(new AccessoryDisplayedTextUpdateBusEvent(null, DisplayUpdateType.PIN, support));
    }

    public final void showWaitingForSelection() {
        // Lines are centered and localized for the accessory's locale, then posted as plain text.
        String[] textToDisplay = LocalizationServer.getInstance().getCenteredLocalizationArray(
                new LocalizationPromptParameters.Builder(LocalizationPrompt.WAITING_FOR_SHOPPER_SELECTION).locale(accessory.getLocale()).build()
        );
        bus.post(new AccessoryDisplayedTextUpdateBusEvent(textToDisplay, DisplayUpdateType.TEXT, new DefaultDisplayUpdateSupport(accessory)));
    }
}
