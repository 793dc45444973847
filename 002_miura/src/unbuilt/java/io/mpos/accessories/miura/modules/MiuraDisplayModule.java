/*
 * Drives the Miura display. Text and idle-screen requests each become a DisplayTextChainHandler
 * that is registered with the accessory and removed again in its callback before the listener
 * hears the result. A timer can also show the idle screen after a delay. The line width is set to
 * 21 through setLineWidth at construction. The timer and the pending task belong to each instance,
 * and displayIdleScreenAfterTimeout and cancelDisplayIdleScreenAfterTimeout share idleScreenTask,
 * so at most one delayed idle screen is pending at a time.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.chain.DisplayTextChainHandler;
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
     * A java.util.Timer runs its tasks on one background thread, so the delayed idle-screen task
     * runs on that thread rather than the caller's.
     */
    private Timer timer = new Timer();
    private TimerTask idleScreenTask;

    public MiuraDisplayModule(PaymentAccessory accessory) {
        super(accessory);
        setLineWidth(21);
    }

    final MiuraPaymentAccessory getMiuraAccessory() {
        return ((MiuraPaymentAccessory)mAccessory);
    }

    @Override
    public void displayText(final String[] text, final GenericOperationSuccessFailureListener listener) {
        DisplayTextChainHandler displayTextChainHandler = new DisplayTextChainHandler(getMiuraAccessory(), text, new ChainHandlerCallback() {
            @Override
            public void onSuccess(AbstractMiuraChainHandler chainHandler) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                // Reports back the same text array the caller passed; the listener is used without
                // a null check here, unlike in displayIdleScreen.
                listener.onOperationSuccess(mAccessory, text);
            }

            @Override
            public void onFailure(AbstractMiuraChainHandler chainHandler, MposError error) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                listener.onOperationFailure(mAccessory, error);
            }
        });

        getMiuraAccessory().addAndSetupChainHandler(displayTextChainHandler);
    }

    @Override
    public void displayIdleScreen(final DisplayIdleScreenListener listener) {
        // The superclass runs first, and the text then comes from the accessory's
        // getIdleScreenText, so the idle screen follows the accessory's setting rather than a
        // caller argument.
        super.displayIdleScreen(listener);

        String[] text = mAccessory.getIdleScreenText();

        DisplayTextChainHandler idleScreenHandler = new DisplayTextChainHandler(getMiuraAccessory(), text, new ChainHandlerCallback() {
            @Override
            public void onSuccess(AbstractMiuraChainHandler chainHandler) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                if(listener != null) {
                    listener.success(mAccessory);
                }
            }

            @Override
            public void onFailure(AbstractMiuraChainHandler chainHandler, MposError error) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                if(listener != null) {
                    listener.failure(mAccessory, error);
                }
            }
        });

        getMiuraAccessory().addAndSetupChainHandler(idleScreenHandler);
    }

    @Override
    public void displayPinUpdate(PinInformation pinInformation, String[] text, DisplayPinUpdateListener listener) {
        // intentionally does nothing
    }

    @Override
    public void displayIdleScreenAfterTimeout() {
        // Cancelling first means a second call restarts the five-second wait instead of leaving
        // two tasks queued.
        cancelDisplayIdleScreenAfterTimeout();
        // shows the idle screen after five seconds
        idleScreenTask = new IdleScreenTimerTask(this);
        timer.schedule(idleScreenTask, 5000);
    }

    @Override
    public void cancelDisplayIdleScreenAfterTimeout() {
        if(idleScreenTask != null) {
            // TimerTask.cancel stops a task that has not yet run; clearing the field makes a
            // repeated cancel a no-op.
            idleScreenTask.cancel();
            idleScreenTask = null;
        }
    }
}
