/*
 * Manages encryption keys on a Miura accessory through three asynchronous flows that queue work on
 * the accessory and answer through numbered callback classes. Status reads run an
 * EncryptionStatusOperation ($1). Initialization runs the INITIALIZE key-loading step and then
 * downloads four device files ($2, $3). Activation sends nine key files with a
 * SoftwareUpdateHandler and then runs the IMPORT step ($4, $4$1).
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.SoftwareUpdateHandler;
import io.mpos.accessories.miura.chain.EncryptionStatusOperation;
import io.mpos.accessories.miura.chain.KeyLoadingOperation;
import io.mpos.accessories.miura.chain.KeyLoadingStep;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;

public class MiuraSecurityModule extends AbstractSecurityModule {


    public MiuraSecurityModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void getEncryptionStatus(final EncryptionGetStatusListener listener) {

        // $1 removes this handler from the chain when it reports, on success or failure.
        EncryptionStatusOperation handler = new EncryptionStatusOperation((MiuraPaymentAccessory) mAccessory, new MiuraSecurityModule$1(this, listener));

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(handler);
    }


    public void initializeEncryption(final EncryptionInitializeListener encryptionInitializeListener) {

        // The caller receives the key material only after the file download that follows in $2 and
        // $3, not from this step itself.
        KeyLoadingOperation handler = new KeyLoadingOperation((MiuraPaymentAccessory) mAccessory, KeyLoadingStep.INITIALIZE, new MiuraSecurityModule$2(this, encryptionInitializeListener));

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(handler);
    }

    public void activateEncryption(AccessoryKeys accessoryKeys, final EncryptionActivateListener encryptionActivateListener) {
        // The UPDATING_DEVICE_KEY_INJECTION prompt is centered for the display's line width in the
        // accessory's locale. It is then brought to four lines by Helper.ensureStringArrayWithSize
        // and handed to the SoftwareUpdateHandler.
        String[] displayLines = LocalizationServer.getInstance().getCenteredLocalizationArray(mAccessory.getLocale(), mAccessory.getDisplayModule().getLineWidth(),
                LocalizationPrompt.UPDATING_DEVICE_KEY_INJECTION, new String[] { null });
        displayLines = Helper.ensureStringArrayWithSize(displayLines, 4);

        SoftwareUpdateHandler softwareUpdateHandler = new SoftwareUpdateHandler((MiuraPaymentAccessory) mAccessory, displayLines, new MiuraSecurityModule$4(this, encryptionActivateListener));

        // There are nine files: the HSM public key, then a SRED set numbered 0001 and a PIN set
        // numbered 0002. Each set has a TR-31 key file, its IKSN text, an RSA key and that key's
        // signature. All nine are added before start is called.
        softwareUpdateHandler.addFile("HSM.crt", accessoryKeys.getHsmPublicKey(), true);
        softwareUpdateHandler.addFile("dukpt-sred-0001.tr31", accessoryKeys.getSredKey(), true);
        softwareUpdateHandler.addFile("dukpt-sred-iksn-0001.txt", accessoryKeys.getSredIksn(), true);
        softwareUpdateHandler.addFile("kbpk-0001.rsa", accessoryKeys.getSredTerminalManagementKey(), true);
        softwareUpdateHandler.addFile("kbpk-0001.rsa.sig", accessoryKeys.getSredTerminalManagementSignature(), true);
        softwareUpdateHandler.addFile("dukpt-pin-0002.tr31", accessoryKeys.getPinKey(), true);
        softwareUpdateHandler.addFile("dukpt-pin-iksn-0002.txt", accessoryKeys.getPinIksn(), true);
        softwareUpdateHandler.addFile("kbpk-0002.rsa", accessoryKeys.getPinTerminalManagementKey(), true);
        softwareUpdateHandler.addFile("kbpk-0002.rsa.sig", accessoryKeys.getPinTerminalManagementSignature(), true);
        softwareUpdateHandler.start();
    }

    public void startAuthenticationChallenge(byte[] serverRandom, GenericOperationSuccessFailureListener listener) {
    }

    public void completeAuthenticationChallenge(byte[] serverData, GenericOperationSuccessFailureListener listener) {
    }

}
