/*
 * Reads and deletes the accessory's log. getLog and deleteLog both go through performLogOperation,
 * which registers a MiuraSystemLogChainHandler on the accessory with the Archive or Remove action
 * and takes it off again once it reports. After a successful Archive step, getLog downloads the
 * file named mpi.log with a FileDownloader and passes its bytes to the caller as a string.
 * deleteLog reports as soon as the Remove step ends. Every outcome reaches the caller through its
 * listener, never as a return value.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.obfuscated.ArchiveRemoveCommand;
import io.mpos.accessories.miura.obfuscated.MiuraSystemLogChainHandler;
import io.mpos.accessories.miura.prompts.FileDownloader;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

public class MiuraLogModule extends AbstractLogModule {
    public MiuraLogModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
    }


    /**
     * Casts the accessory held by the base class on every call, so a module built with a
     * PaymentAccessory of another type throws ClassCastException on first use.
     */
    private MiuraPaymentAccessory getMiuraAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    /**
     * The Archive step must succeed before any download starts; if it fails, its error is passed
     * on unchanged and nothing is downloaded.
     */
    public void getLog(final LogGetListener listener) {
        performLogOperation(ArchiveRemoveCommand.Action.Archive, new LogCallback() {
            @Override
            public void onSuccess(MiuraPaymentAccessory accessory) {
                retrieveLog(listener);

            }

            @Override
            public void onFailure(MiuraPaymentAccessory accessory, MposError error) {
                listener.failure(accessory, error);

            }
        });
    }

    /**
     * Requests only mpi.log. Once the downloader reports success, the file is looked up under the
     * same name and its payload bytes become a string in the platform's default charset.
     */
    private void retrieveLog(final LogGetListener listener) {
        final FileDownloader downloader = new FileDownloader(getMiuraAccessory());
        downloader.setListener(new SuccessFailureListener() {
            @Override
            public void onSuccess(Object result) {
                AccessoryFile logFile = downloader.findFile("mpi.log");
                listener.success(getMiuraAccessory(), new String(logFile.getPayload()));
            }

            @Override
            public void onFailure(MposError error) {
                listener.failure(getMiuraAccessory(), error);
            }
        });

        downloader.addFile("mpi.log");
        downloader.startDownload();
    }

    public void deleteLog(final LogDeleteListener logDeleteListener) {
        performLogOperation(ArchiveRemoveCommand.Action.Remove, new LogCallback() {
            @Override
            public void onSuccess(MiuraPaymentAccessory accessory) {
                logDeleteListener.success(accessory);
            }

            @Override
            public void onFailure(MiuraPaymentAccessory accessory, MposError error) {
                logDeleteListener.failure(accessory, error);
            }
        });
    }

    /**
     * Both callbacks take the handler off the accessory's chain before telling the caller, so a
     * finished log operation does not stay registered, whichever way it ends.
     */
    private void performLogOperation(ArchiveRemoveCommand.Action action, final LogCallback callback) {
        final MiuraPaymentAccessory accessory = ((MiuraPaymentAccessory) mAccessory);
        accessory.addAndSetupChainHandler(new MiuraSystemLogChainHandler(accessory, action, new ResultListener() {
            @Override
            public void onSuccess(AbstractMiuraHandler handler) {
                accessory.removeChainHandler(handler);
                callback.onSuccess(accessory);

            }

            @Override
            public void onError(AbstractMiuraHandler handler, MposError mposError) {
                accessory.removeChainHandler(handler);
                callback.onFailure(accessory, mposError);
            }
        }));
    }

    /**
     * Lets getLog and deleteLog share performLogOperation while each turns the outcome into calls
     * on its own kind of listener.
     */
    private interface LogCallback {
        void onSuccess(MiuraPaymentAccessory accessory);
        void onFailure(MiuraPaymentAccessory accessory, MposError error);
    }
}
