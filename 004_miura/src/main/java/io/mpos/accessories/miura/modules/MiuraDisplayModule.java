/*
 * Shows text and the idle screen on a Miura accessory by registering one DisplayTextHandler per
 * request, and can schedule an idle-screen task after a fixed delay. Each handler callback passes
 * the handler to removeChainHandler before notifying the caller. The timer and the pending task
 * are per-instance state. displayIdleScreenAfterTimeout cancels any pending task before scheduling
 * a new one, so this module keeps at most one task pending.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.chain.DisplayTextHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.GenericNotificationDisplayModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

import java.util.Timer;
import java.util.TimerTask;

public class MiuraDisplayModule extends GenericNotificationDisplayModule {

    /**
     * A java.util.Timer runs its tasks on its own background thread, not on the caller's thread.
     */
    private Timer timer = new Timer();
    /**
     * Holds the last scheduled task that has not been cancelled here, or null.
     */
    private TimerTask idleScreenTask;

    public MiuraDisplayModule(PaymentAccessory accessory) {
        super(accessory);
        setLineWidth(21);
    }

    @Override
    public void displayText(final String[] text, final GenericOperationSuccessFailureListener listener) {

        DisplayTextHandler handler = new DisplayTextHandler((MiuraPaymentAccessory) mAccessory, text, new ResultListener() {
            @Override
            public void onSuccess(AbstractMiuraHandler handler) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(handler);
                listener.onOperationSuccess(mAccessory, text);
            }

            @Override
            public void onError(AbstractMiuraHandler handler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(handler);
                listener.onOperationFailure(mAccessory, error);
            }

        });

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(handler);
    }

    @Override
    public void displayIdleScreen(final DisplayIdleScreenListener listener) {
        // The text is read from the accessory each time this method runs. A null listener is
        // tolerated here.
        String[] idleScreenText = mAccessory.getIdleScreenText();

        DisplayTextHandler handler = new DisplayTextHandler((MiuraPaymentAccessory) mAccessory, idleScreenText, new ResultListener() {
            @Override
            public void onSuccess(AbstractMiuraHandler handler) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(handler);
                if (listener != null) {
                    listener.success(mAccessory);
                }
            }

            @Override
            public void onError(AbstractMiuraHandler handler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(handler);
                if (listener != null) {
                    listener.failure(mAccessory, error);
                }
            }

        });

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(handler);
    }

    public void displayPinUpdate(PinInformation pinInformation, String[] text,
                                 DisplayPinUpdateListener listener) {
    }

    public void displayIdleScreenAfterTimeout() {

        // Cancelling first makes repeated calls restart the 5000 ms delay instead of stacking
        // tasks. For example, calls at 0 s and 3 s lead to a single run at about 8 s.
        cancelDisplayIdleScreenAfterTimeout();

        idleScreenTask = new IdleScreenTask(this);
        timer.schedule(idleScreenTask, 5000L);
    }

    @Override
    public void cancelDisplayIdleScreenAfterTimeout() {

        // TimerTask.cancel stops a task that has not yet run. Clearing the field makes further
        // calls do nothing until a new task is scheduled.
        if (idleScreenTask != null) {
            idleScreenTask.cancel();
            idleScreenTask = null;
        }
    }
}
