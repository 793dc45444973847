/*
 * Implements the security module for this accessory by passing key activation to an encryption
 * activator. The activator is built once in the constructor from the shared handler chain and
 * command factories over the same accessory IO. Initialization reports success at once with an
 * empty map. Activation forwards the result of the key-file upload to the caller's listener. The
 * status and authentication-challenge methods have empty bodies, so their listeners get no
 * callback.
 */
package io.mpos.accessories.vipa.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.accessories.vipa.VipaPaymentAccessory;
import io.mpos.accessories.vipa.obfuscated.CommandFactory;
import io.mpos.accessories.vipa.obfuscated.EncryptionActivator;
import io.mpos.accessories.vipa.obfuscated.FileUploader;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

import java.util.Collections;

public class VipaSecurityModule extends AbstractSecurityModule {
    private EncryptionActivator encryptionHandler;
    
    public VipaSecurityModule(VipaPaymentAccessory accessory, VipaAccessoryHandlerChain handlerChain, VipaAccessoryIo accessoryIo) {
        super(accessory);
        // The file uploader and the activator each get their own command factory, but both send
        // through the same accessoryIo and register on the same handler chain.
        this.encryptionHandler = new EncryptionActivator(handlerChain, new FileUploader(handlerChain, new CommandFactory(accessoryIo)), new CommandFactory(accessoryIo));
    }

    @Override
    public void getEncryptionStatus(EncryptionGetStatusListener listener) {
    }

    @Override
    public void initializeEncryption(EncryptionInitializeListener listener) {
        listener.success(mAccessory, Collections.emptyMap());
    }

    @Override
    public void activateEncryption(AccessoryKeys encryptionData, EncryptionActivateListener listener) {
        // Only the key files of the passed keys are uploaded. Success reports the accessory with a
        // null payload and true, and failure passes the error through unchanged.
        this.encryptionHandler.uploadKeyFiles(encryptionData.getKeyFiles(), new SuccessFailureListener() {
            @Override
            public void onSuccess(Object response) {
                listener.success(mAccessory, null, true);
            }

            @Override
            public void onFailure(MposError error) {
                listener.failure(mAccessory, error);
            }
        });
    }

    @Override
    public void startAuthenticationChallenge(byte[] data, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener) {
    }

    @Override
    public void completeAuthenticationChallenge(byte[] data, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener) {
    }
}
