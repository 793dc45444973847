package io.mpos.accessories.displayupdate;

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
 * Shows a transaction's additional information on the accessory's display, screen after screen, then goes on.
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
}
