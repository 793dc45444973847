/*
 * Shows text lines on the accessory display and brings back its idle screen, either at once or
 * after a delay. Each display request builds a DisplayTextCommand, adds it to the accessory's
 * chain, and removes it when it completes or fails, before the listener is told. The delayed path
 * keeps one pending IdleScreenTask on a shared Timer. Scheduling a new task cancels the previous
 * one, so only the latest request fires.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.CompletionListener;
import io.mpos.accessories.miura.obfuscated.DisplayTextCommand;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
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
     * One Timer per module instance, reused by every delayed idle screen request; its tasks run on
     * the Timer's own background thread.
     */
    private Timer timer = new Timer();
    private IdleScreenTask idleScreenTask;


    public MiuraDisplayModule(PaymentAccessory accessory) {
        super(accessory);
        setLineWidth(21);
    }

    private MiuraPaymentAccessory getMiuraAccessory() {
        return ((MiuraPaymentAccessory) mAccessory);
    }

    @Override
    public void displayText(String[] args, final GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        DisplayTextCommand command = new DisplayTextCommand(getMiuraAccessory(), args, new CompletionListener() {
            @Override
            public void onCompleted(MiuraResponseHandler handler) {
                getMiuraAccessory().removeChainHandler(handler);

                listener.onOperationSuccess(mAccessory, args);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError mposError) {
                getMiuraAccessory().removeChainHandler(handler);

                listener.onOperationFailure(mAccessory, mposError);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(command);
    }

    @Override
    public void displayIdleScreen(final DisplayIdleScreenListener listener) {
        // The idle text comes from the accessory itself, not from the caller.
        String[] idleScreenText = mAccessory.getIdleScreenText();
        DisplayTextCommand command = new DisplayTextCommand(getMiuraAccessory(), idleScreenText, new CompletionListener() {
            @Override
            public void onCompleted(MiuraResponseHandler handler) {
                getMiuraAccessory().removeChainHandler(handler);

                if (listener != null) {
                    listener.success(mAccessory);
                }
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError mposError) {
                getMiuraAccessory().removeChainHandler(handler);

                if (listener != null) {
                    listener.failure(mAccessory, mposError);
                }
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(command);
    }

    public void displayPinUpdate(PinInformation pinInformation, String[] strings, DisplayPinUpdateListener displayPinUpdateListener) {

    }

    /**
     * Cancels any pending task first, then schedules a new one 5000 ms out. Three calls in a row
     * therefore leave a single idle screen, five seconds after the last call.
     */
    public void displayIdleScreenAfterTimeout() {
        cancelDisplayIdleScreenAfterTimeout();

        idleScreenTask = new IdleScreenTask();

        timer.schedule(idleScreenTask, 5000);
    }


    @Override
    public void cancelDisplayIdleScreenAfterTimeout() {
        // TimerTask.cancel only stops a run that has not started yet; a task that is already
        // running still shows the idle screen.
        if(idleScreenTask != null) {
            idleScreenTask.cancel();
            idleScreenTask = null;
        }
    }

    private final class IdleScreenTask extends TimerTask {
        private MiuraDisplayModule display;

        private IdleScreenTask() {
            this.display = MiuraDisplayModule.this;
        }

        @Override
        public final void run() {
            // Runs on the Timer thread with an empty listener, so the outcome of the delayed idle
            // screen is dropped.
            display.displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public void success(Accessory accessory) {

                }

                @Override
                public void failure(Accessory accessory, MposError mposError) {

                }
            });
        }
    }
}
