/*
 * Gets a KSN-bearing authentication challenge from the accessory by sending the given bytes as a
 * system-auth step-1 command through a ResponseOnlyHandler. When the handler calls back,
 * onResponse reads the stored key-data reply. It encodes the reply's data block as the challenge
 * and sets the KSN from its trailer. A failure forwards the response's error to the listener.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.ResponseOnlyHandler;
import io.mpos.accessories.verifone.command.SystemAuthStep1Command;
import io.mpos.accessories.verifone.response.KeyDataResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.specs.helper.ByteHelper;

public class KsnAuthenticationChallengeOperation implements Step {
    private final VerifoneE105PaymentAccessory accessory;
    private final GenericOperationSuccessFailureListener listener;

    private final byte[] challengeData;

    private ResponseOnlyHandler chain;

    public KsnAuthenticationChallengeOperation(VerifoneE105PaymentAccessory accessory, GenericOperationSuccessFailureListener listener, byte[] challengeData) {
        this.accessory = accessory;
        this.listener = listener;
        // A copy is kept, so the caller's array can change without affecting the command; a null
        // array throws here.
        this.challengeData = challengeData.clone();
    }

    @Override
    public void run() {
        this.chain = new ResponseOnlyHandler(this.accessory, this);
        this.chain.setCommand(new SystemAuthStep1Command(challengeData));

        this.chain.run();
    }

    @Override
    public void onResponse(VerifoneResponse response) {
    	if (response.isSuccess()) {
            // Reads the handler's stored reply, which is set only after run; a success of another
            // type throws ClassCastException.
            KeyDataResponse keyData = (KeyDataResponse) this.chain.getResponse();

            AuthenticationChallenge authChallenge = new AuthenticationChallenge();
            authChallenge.setAndEncodeData(keyData.getDataBlock());
            // The KSN is the trailer bytes as upper-case hex; for example, bytes 0x0a 0xff give
            // "0AFF".
            authChallenge.setKsn(ByteHelper.toHexShortString(keyData.getTrailer()).toUpperCase());

            this.listener.onOperationSuccess(this.accessory, authChallenge);
        } else {
            this.listener.onOperationFailure(this.accessory, response.toError());
        }
    }
}
