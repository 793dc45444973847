/*
 * Runs the security operations of a Miura payment accessory: encryption status, key initialization
 * and key activation. Each operation builds a chain handler with a callback, adds it to the
 * accessory with addAndSetupChainHandler, and reports back only through the caller's listener.
 * Every callback first removes its own handler from the accessory's chain. Initialization runs a
 * P2PE INITIALIZE step, then downloads four key and certificate files and returns their text.
 * Activation uploads nine key files, runs a P2PE IMPORT once the upload succeeds, and ends with a
 * status query, so the caller gets the resulting SRED and PIN states.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.miura.MiuraFileDownloader;
import io.mpos.accessories.miura.MiuraFileUploader;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.CompletionListener;
import io.mpos.accessories.miura.obfuscated.EncryptionListener;
import io.mpos.accessories.miura.obfuscated.EncryptionStatusHandler;
import io.mpos.accessories.miura.obfuscated.MiuraP2PEChainHandler;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.AccessoryKeysWrapper;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MiuraSecurityModule extends AbstractSecurityModule {

    public MiuraSecurityModule(PaymentAccessory miuraPaymentAccessory) {
        super(miuraPaymentAccessory);
    }

    /**
     * Casts the accessory held by the base class. A module built with any other PaymentAccessory
     * type fails here with a ClassCastException.
     */
    final MiuraPaymentAccessory getMiuraAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    @Override
    public void getEncryptionStatus(final EncryptionGetStatusListener listener) {
        // The handler removes itself in both the success and the error branch. This way a finished
        // status query does not stay in the accessory's chain.
        EncryptionStatusHandler chainHandler = new EncryptionStatusHandler((MiuraPaymentAccessory) mAccessory, new EncryptionListener() {
            @Override
            public void onEncryptionDetailsChanged(EncryptionStatusHandler handler, EncryptionDetailsState sredStatus, EncryptionDetailsState pinStatus) {
                getMiuraAccessory().removeChainHandler(handler);
                notifyEncryptionStatusSuccess(listener, sredStatus, pinStatus);
            }

            @Override
            public void onError(EncryptionStatusHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                notifyEncryptionStatusFailure(listener, error);
            }
        });
        // The method adds the handler and returns. The result reaches the caller only through the
        // callbacks above.
        getMiuraAccessory().addAndSetupChainHandler(chainHandler);
    }

    /**
     * Only the PIN and SRED states come from the device. The generic state is always set to
     * NOT_AVAILABLE. A null listener means the result is dropped without notice.
     */
    private void notifyEncryptionStatusSuccess(EncryptionGetStatusListener listener, EncryptionDetailsState sredStatus, EncryptionDetailsState pinStatus) {
        if (listener != null) {
            EncryptionDetails encryptionDetails = new EncryptionDetails();
            encryptionDetails.setGenericState(EncryptionDetailsState.NOT_AVAILABLE);
            encryptionDetails.setPinState(pinStatus);
            encryptionDetails.setSredState(sredStatus);
            listener.success(mAccessory, encryptionDetails);
        }
    }

    private void notifyEncryptionStatusFailure(EncryptionGetStatusListener listener, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, error);
        }
    }

    /**
     * Success is not reported here. On completion the work moves on to loadAccessoryKeys, so the
     * caller's success fires only after the key files are downloaded. On error the listener is
     * called without a null check, so callers must pass a non-null listener.
     */
    public void initializeEncryption(final EncryptionInitializeListener encryptionInitializeListener) {
        MiuraP2PEChainHandler handler = new MiuraP2PEChainHandler(
                (MiuraPaymentAccessory) mAccessory,
                MiuraP2PEChainHandler.P2PEOperation.INITIALIZE,
                new CompletionListener() {
                    @Override
                    public void onCompleted(MiuraResponseHandler handler) {
                        getMiuraAccessory().removeChainHandler(handler);
                        loadAccessoryKeys(encryptionInitializeListener);
                    }

                    @Override
                    public void onError(MiuraResponseHandler handler, MposError error) {
                        getMiuraAccessory().removeChainHandler(handler);
                        encryptionInitializeListener.failure(mAccessory, error);
                    }
                });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(handler);
    }

    /**
     * Queues four files and starts the first download. onSuccess then reads all four back with
     * findFile, so it relies on the downloader holding every queued file by the time it reports
     * success.
     */
    private void loadAccessoryKeys(final EncryptionInitializeListener listener) {
        final MiuraFileDownloader downloader = new MiuraFileDownloader((MiuraPaymentAccessory) mAccessory);

        SuccessFailureListener fileDownloadListener = new SuccessFailureListener() {
            @Override
            public void onSuccess(Object result) {
                // Each file's bytes are decoded as UTF-8 text and set on a wrapper around a fresh
                // HashMap. The wrapper's wrapped data is what the listener receives.
                AccessoryKeysWrapper keysWrapper = new AccessoryKeysWrapper(new HashMap<String, String>());
                try {
                    keysWrapper.setIksn(new String(downloader.findFile("suggested-iksn.txt").getPayload().toByteArray(), "utf-8"));
                    keysWrapper.setProductSigning(new String(downloader.findFile("prod-sign.crt").getPayload().toByteArray(), "utf-8"));
                    keysWrapper.setTerminal(new String(downloader.findFile("terminal.crt").getPayload().toByteArray(), "utf-8"));
                    keysWrapper.setTemporaryKeyLoading(new String(downloader.findFile("temp-keyload.crt").getPayload().toByteArray(), "utf-8"));
                    listener.success(mAccessory, keysWrapper.getWrappedData());
                } catch (UnsupportedEncodingException e) {
                    Log.e("MiuraSecurityModule", "can't encode utf-8 string", e);
                    listener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                }
            }

            @Override
            public void onFailure(MposError error) {
                listener.failure(mAccessory, error);
            }
        };

        // The listener is attached and all four names are queued before downloadNextFile starts
        // the transfer. Without this order, the completion would have no listener to reach.
        downloader.setListener(fileDownloadListener);
        downloader.addFile("suggested-iksn.txt");
        downloader.addFile("prod-sign.crt");
        downloader.addFile("terminal.crt");
        downloader.addFile("temp-keyload.crt");
        downloader.downloadNextFile();
    }

    /**
     * The work happens in three asynchronous stages: the file upload, then a P2PE IMPORT, then a
     * status query. A failure at any stage goes straight to listener.failure, and the later stages
     * do not run.
     */
    public void activateEncryption(AccessoryKeys accessoryKeys, final EncryptionActivateListener listener) {
        String[] loadingMarkerTextArray = LocalizationServer
                .getInstance()
                .getCenteredLocalizationArray(
                        new LocalizationPromptParameters.Builder(LocalizationPrompt.UPDATING_DEVICE_KEY_INJECTION)
                                .initFromPaymentAccessory(mAccessory)
                                .build());

        // The localized, centered prompt array is requested with 4 entries, the size this method
        // passes to the uploader as its loading marker text.
        loadingMarkerTextArray = Helper.ensureStringArrayWithSize(loadingMarkerTextArray, 4);

        MiuraFileUploader fileUploader = new MiuraFileUploader(((MiuraPaymentAccessory)mAccessory), loadingMarkerTextArray, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object result) {
                // Import the uploaded keys, then report the resulting encryption state
                MiuraP2PEChainHandler handler = new MiuraP2PEChainHandler(getMiuraAccessory(),
                        MiuraP2PEChainHandler.P2PEOperation.IMPORT,
                        new CompletionListener() {
                            @Override
                            public void onCompleted(MiuraResponseHandler handler) {
                                getMiuraAccessory().removeChainHandler(handler);
                                // The import handler is already removed at this point.
                                // getEncryptionStatus then adds its own status handler, so the two
                                // are never in the chain together from this path.
                                getEncryptionStatus(new EncryptionGetStatusListener() {
                                    @Override
                                    public void success(Accessory accessory, EncryptionDetails encryptionDetails) {
                                        // The details passed on are the ones read back from the
                                        // device after the import, not values taken from
                                        // accessoryKeys.
                                        listener.success(mAccessory, encryptionDetails, false);
                                    }

                                    @Override
                                    public void failure(Accessory accessory, MposError error) {
                                        listener.failure(mAccessory, error);
                                    }
                                });
                            }

                            @Override
                            public void onError(MiuraResponseHandler handler, MposError error) {
                                getMiuraAccessory().removeChainHandler(handler);
                                listener.failure(mAccessory, error);
                            }
                        });

                getMiuraAccessory().addAndSetupChainHandler(handler);
            }

            @Override
            public void onFailure(MposError error) {
                listener.failure(mAccessory, error);
            }
        });

        // Nine files are queued: seven as text and the two signatures as bytes. SRED material uses
        // the 0001 file names and PIN material uses the 0002 names, each with its key, IKSN,
        // management key and signature. The HSM certificate is shared by both.
        fileUploader.addTextFile("HSM.crt", accessoryKeys.getHsmPublicKey(), true);
        fileUploader.addTextFile("dukpt-sred-0001.tr31", accessoryKeys.getSredKey(), true);
        fileUploader.addTextFile("dukpt-sred-iksn-0001.txt", accessoryKeys.getSredIksn(), true);
        fileUploader.addTextFile("kbpk-0001.rsa", accessoryKeys.getSredTerminalManagementKey(), true);
        fileUploader.addBytesFile("kbpk-0001.rsa.sig", accessoryKeys.getSredTerminalManagementSignature(), true);
        fileUploader.addTextFile("dukpt-pin-0002.tr31", accessoryKeys.getPinKey(), true);
        fileUploader.addTextFile("dukpt-pin-iksn-0002.txt", accessoryKeys.getPinIksn(), true);
        fileUploader.addTextFile("kbpk-0002.rsa", accessoryKeys.getPinTerminalManagementKey(), true);
        fileUploader.addBytesFile("kbpk-0002.rsa.sig", accessoryKeys.getPinTerminalManagementSignature(), true);

        // The upload starts only after every file is queued.
        fileUploader.startUpload();
    }

    public void startAuthenticationChallenge(byte[] bytes, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> genericOperationSuccessFailureListener) {

    }

    public void completeAuthenticationChallenge(byte[] bytes, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> genericOperationSuccessFailureListener) {

    }
}
