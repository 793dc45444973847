/*
 * Drives the encryption lifecycle of a Miura reader through chain handlers registered on the
 * accessory. Each operation builds a handler or transfer with a callback object and either
 * registers it through addAndSetupChainHandler or starts the transfer. The callbacks remove
 * finished handlers and either report to the caller's listener or start the next step.
 * Initialization runs P2PE initialize and then downloads four files whose contents become the key
 * data; activation uploads nine key files and then runs P2PE import.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraFileDownloader;
import io.mpos.accessories.miura.MiuraAccessoryFileUploader;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.P2PEOperation;
import io.mpos.accessories.miura.chain.P2PEOperationHandler;
import io.mpos.accessories.miura.chain.P2PEStatusHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.helper.Log;

public class MiuraSecurityModule extends AbstractSecurityModule {
    public MiuraSecurityModule(final PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Casts the accessory given to the constructor, so a module built with a non-Miura accessory
     * throws ClassCastException on first use.
     */
    final MiuraPaymentAccessory getAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    @Override
    public void getEncryptionStatus(final EncryptionGetStatusListener listener) {
        // The callback removes this handler and reports through notifyEncryptionStatus or
        // notifyEncryptionStatusFailure.
        P2PEStatusHandler chainHandler = new P2PEStatusHandler(getAccessory(), new MiuraSecurityModule$1(this, listener));

        getAccessory().addAndSetupChainHandler(chainHandler);
    }

    final void notifyEncryptionStatus(EncryptionGetStatusListener listener, EncryptionDetailsState sredState,
                                      EncryptionDetailsState pinState) {
        EncryptionDetails encryptionDetails = new EncryptionDetails();
        // Only the PIN and SRED states come from the reader; the generic state is fixed at
        // NOT_AVAILABLE.
        encryptionDetails.setGenericState(EncryptionDetailsState.NOT_AVAILABLE);
        encryptionDetails.setPinState(pinState);
        encryptionDetails.setSredState(sredState);

        // With a null listener the status result is silently dropped.
        if (listener != null) {
            listener.success(mAccessory, encryptionDetails);
        }
    }

    final void notifyEncryptionStatusFailure(EncryptionGetStatusListener listener, MposError mposError) {
        if (listener != null) {
            listener.failure(mAccessory, mposError);
        }
    }

    public void initializeEncryption(final EncryptionInitializeListener encryptionInitializeListener) {
        Log.t("MiuraSecurityModule", "initializeEncryption");

        // This is only the first step; its callback starts uploadInitializationFiles on success.
        P2PEOperationHandler initHandler = new P2PEOperationHandler(getAccessory(), P2PEOperation.INITIALIZE, new
                MiuraSecurityModule$2(this, encryptionInitializeListener));

        getAccessory().addAndSetupChainHandler(initHandler);
    }

    final void uploadInitializationFiles(final EncryptionInitializeListener encryptionInitializeListener) {
        // Called by the initialize callback once the P2PE initialize handler has finished and been
        // removed.
        MiuraFileDownloader chainHandler = new MiuraFileDownloader(getAccessory());
        chainHandler.setListener(new MiuraSecurityModule$3(this, chainHandler, encryptionInitializeListener));

        // These names must match the findFile lookups in the download callback, which reads all
        // four once the download succeeds.
        chainHandler.addFile("suggested-iksn.txt");
        chainHandler.addFile("prod-sign.crt");
        chainHandler.addFile("terminal.crt");
        chainHandler.addFile("temp-keyload.crt");
        chainHandler.startDownload();
    }

    public void startAuthenticationChallenge(byte[] serverChallenge, GenericOperationSuccessFailureListener
            genericWriteOperationListener) {

    }

    public void completeAuthenticationChallenge(byte[] serverResponse, GenericOperationSuccessFailureListener
            genericWriteOperationListener) {

    }

    public void activateEncryption(AccessoryKeys keySet, final EncryptionActivateListener listener) {
        Log.t("MiuraSecurityModule", "activateEncryption");

        MiuraAccessoryFileUploader chainHandler = new MiuraAccessoryFileUploader(getAccessory(), new
                MiuraSecurityModule$4(this, listener));

        // The key set supplies nine text files, with SRED entries numbered 0001 and PIN entries
        // numbered 0002. All nine are queued before startUpload, and after the upload the callback
        // runs the P2PE import.
        chainHandler.addTextFile("HSM.crt", keySet.getHsmPublicKey(), true);
        chainHandler.addTextFile("dukpt-sred-0001.tr31", keySet.getSredKey(), true);
        chainHandler.addTextFile("dukpt-sred-iksn-0001.txt", keySet.getSredIksn(), true);
        chainHandler.addTextFile("kbpk-0001.rsa", keySet.getSredTerminalManagementKey(), true);
        chainHandler.addTextFile("kbpk-0001.rsa.sig", keySet.getSredTerminalManagementSignature(), true);
        chainHandler.addTextFile("dukpt-pin-0002.tr31", keySet.getPinKey(), true);
        chainHandler.addTextFile("dukpt-pin-iksn-0002.txt", keySet.getPinIksn(), true);
        chainHandler.addTextFile("kbpk-0002.rsa", keySet.getPinTerminalManagementKey(), true);
        chainHandler.addTextFile("kbpk-0002.rsa.sig", keySet.getPinTerminalManagementSignature(), true);

        chainHandler.startUpload();
    }
}
