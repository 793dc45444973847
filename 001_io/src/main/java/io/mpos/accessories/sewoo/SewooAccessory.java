/*
 * Wraps a Sewoo communication module as an accessory that exposes one printer component. connect
 * hands the module's connect to a bolts background task. On success it builds and initialises a
 * SewooPrinter, and the caller's listener hears of success only when that initialisation finishes,
 * after which the listener is cleared. Failures from the module, or exceptions it throws, go
 * straight to the listener. disconnect follows the same background pattern but does not touch the
 * printer.
 */
package io.mpos.accessories.sewoo;

import bolts.Task;

import io.mpos.accessories.AccessoryCategory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.sewoo.comlinks.SewooCommunicationModule;
import io.mpos.accessories.sewoo.printer.SewooPrinter;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.FinishListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.util.concurrent.Callable;

public class SewooAccessory extends AbstractAccessory {
    /**
     * The constructor's argument held with its Sewoo type, so the printer can be built from it
     * without another cast.
     */
    private SewooCommunicationModule module;
    /**
     * Created in initPrinter, so getAccessoryComponent returns null for PRINTER until a connect
     * has reached that point.
     */
    private SewooPrinter printer;

    /**
     * Holds the listener of the pending connect between the background call and the printer's
     * finish callback; a second connect before that callback replaces it, so only the latest
     * listener is told.
     */
    SuccessFailureListener connectListener;

    public SewooAccessory(CommunicationModule communicationModule) {
        super(communicationModule);


        // A null module also fails instanceof, so a constructed accessory always has a non-null
        // Sewoo module.
        if (communicationModule instanceof SewooCommunicationModule) {
            this.module = (SewooCommunicationModule) communicationModule;
        } else {
            throw new IllegalArgumentException("SewooAccessory only supports SewooCommunicationModule");
        }

        this.mCategory = AccessoryCategory.GENERIC;
        this.mAccessoryType = AccessoryType.SEWOO_LKP21;
        this.mAccessoryFamily = AccessoryFamily.SEWOO;
    }

    @Override
    protected void handleQueuedData() {
        // Sewoo does not need to explicitly handle queued data
    }

    @Override
    public void connect(final SuccessFailureListener listener) {
        Log.i("SewooAccessory", "connecting to communication module");

        connectListener = listener;
        // Exceptions thrown directly by the module's connect are wrapped in a DefaultMposError and
        // sent to the stored listener rather than escaping the background task.
        Callable<Object> task = new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    mCommunicationModule.connect(SewooAccessory.this,
                            new SuccessFailureListener() {

                                @Override
                                public void onSuccess(Object result) {
                                    // The module's success is held back here and is reported from
                                    // initPrinter once the printer state query ends.
                                    initPrinter();
                                }

                                @Override
                                public void onFailure(MposError error) {
                                    connectListener.onFailure(error);
                                }
                            });
                } catch (Exception e) {
                    DefaultMposError error = new DefaultMposError(e);
                    connectListener.onFailure(error);
                }

                return null;
            }


        };
        bolts.Task.callInBackground(task);
    }

    @Override
    public void disconnect(final SuccessFailureListener listener) {
        Log.i("SewooAccessory", "disconnecting from communication module");
        // Unlike connect, this reports to the passed listener directly and leaves printer and
        // connectListener unchanged.
        Callable<Object> r = new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    mCommunicationModule.disconnect(new SuccessFailureListener() {

                        @Override
                        public void onSuccess(Object result) {
                            listener.onSuccess(null);
                        }

                        @Override
                        public void onFailure(MposError error) {
                            listener.onFailure(error);
                        }
                    });
                } catch (Exception e) {
                    DefaultMposError error = new DefaultMposError(e);
                    listener.onFailure(error);
                }

                return null;
            }
        };

        bolts.Task.callInBackground(r);
    }

    @Override
    public String[] getIdleScreenText() {
        // An empty array, not null, when there is no idle text.
        return new String[0];
    }

    @Override
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType accessoryComponentType) {
        if (accessoryComponentType == AccessoryComponentType.PRINTER) {
            return this.printer;
        } else {
            return null;
        }
    }

    /**
     * Replaces any earlier printer, so a component fetched before a reconnect still refers to the
     * old instance.
     */
    final void initPrinter() {
        printer = new SewooPrinter(this.module);
        printer.initialize(new FinishListener() {
            @Override
            public void onFinished(Object result) {
                // initialize always calls this whatever state it read, so connect reports success
                // even when the printer is not in NORMAL state.
                connectListener.onSuccess(null);
                connectListener = null;
            }
        });
    }
}
