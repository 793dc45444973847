package io.mpos.accessories.displayupdate;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.transactions.BaseTransaction;

/**
 * Tells the SDK's callers, on the event bus, what an accessory that has its own screen shows during a transaction:
 * the PIN entry's progress, the contactless indicator's state, and prompts.
 */
public class TransactionProgressReporter {

    public void reportPinInformation(Accessory accessory, PinInformation pinInformation) {
        BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(new String[0], DisplayUpdateType.PIN,
                new DefaultPINDisplayUpdateSupport(accessory, pinInformation)));
    }

    public void reportContactlessIndicatorState(Accessory accessory, ContactlessIndicatorState state) {
        BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(new String[]{state.name()},
                DisplayUpdateType.CONTACTLESS_INDICATOR, null));
    }

    public void report(PaymentAccessory accessory, BaseTransaction transaction, LocalizationPrompt prompt) {
        String[] text = LocalizationServer.getInstance().getCenteredLocalizationArray(
                new LocalizationPromptParameters.Builder(prompt).initFromPaymentAccessory(accessory).build());
        BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(text, DisplayUpdateType.TEXT, null));
    }
}
