package io.mpos.accessories.displayupdate;

import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.infoscreen.AdditionalInfo;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Reports a transaction's progress: its additional information on the accessory's display, screen after screen,
 * and the PIN entry, the contactless indicator and the prompts shown, on the SDK's event bus.
 */
public class TransactionProgressReporter {

    private final ScheduledExecutorService mScheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TransactionProgressReporter");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Shows each remaining screen for the info's delay, then runs onDone (also when a screen can't be shown).
     */
    public void reportAdditionalInfo(PaymentAccessory accessory, DefaultTransaction transaction, AdditionalInfo additionalInfo, Runnable onDone) {
        if (!additionalInfo.hasNext()) {
            onDone.run();
            return;
        }
        accessory.getDisplayModule().displayText(additionalInfo.next(), new GenericOperationSuccessFailureListener<Accessory, String[]>() {
            @Override
            public void onOperationSuccess(Accessory source, String[] result) {
                mScheduler.schedule(() -> reportAdditionalInfo(accessory, transaction, additionalInfo, onDone), additionalInfo.getDelayMillis(), TimeUnit.MILLISECONDS);
            }

            @Override
            public void onOperationFailure(Accessory source, MposError error) {
                onDone.run();
            }
        });
    }

    /**
     * Tells the SDK's callers, on the event bus, the PIN entry's progress on an accessory that shows its own screens.
     */
    public void reportPinInformation(Accessory accessory, PinInformation pinInformation) {
        BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(new String[0], DisplayUpdateType.PIN,
                new DefaultPINDisplayUpdateSupport(accessory, pinInformation)));
    }

    public void reportContactlessIndicatorState(Accessory accessory, ContactlessIndicatorState state) {
        BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(new String[]{state.name()},
                DisplayUpdateType.CONTACTLESS_INDICATOR, (DefaultPINDisplayUpdateSupport) null));
    }

    public void report(PaymentAccessory accessory, BaseTransaction transaction, LocalizationPrompt prompt) {
        String[] text = LocalizationServer.getInstance().getCenteredLocalizationArray(
                new LocalizationPromptParameters.Builder(prompt).initFromPaymentAccessory(accessory).build());
        BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(text, DisplayUpdateType.TEXT, (DefaultPINDisplayUpdateSupport) null));
    }
}
