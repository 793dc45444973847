/*
 * Fetches an authentication challenge from the accessory by sending the given challenge bytes as a
 * system-auth step-2 command and reports the result to the listener. run() builds a
 * DataCommandHandler with this step as its callback, so the handler calls onResponse when the
 * exchange ends. On success onResponse reads the handler's stored response as a dual-block reply
 * and wraps its challenge data in an AuthenticationChallenge. On failure it forwards the
 * response's error.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.DataCommandHandler;
import io.mpos.accessories.verifone.command.SystemAuthStep2Command;
import io.mpos.accessories.verifone.response.DualBlockResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

public class AuthenticationChallengeOperation implements Step {

    private final VerifoneE105PaymentAccessory accessory;
    private final GenericOperationSuccessFailureListener listener;
    private final byte[] challengeData;

    private DataCommandHandler chain;

    public AuthenticationChallengeOperation(VerifoneE105PaymentAccessory accessory, GenericOperationSuccessFailureListener listener, byte[] challengeData) {
        this.accessory = accessory;
        this.listener = listener;
        // A copy is kept, so later changes to the caller's array do not change the bytes sent; a
        // null array throws here.
        this.challengeData = challengeData.clone();
    }

    @Override
    public void run() {
        // The handler is created anew on each run, and onResponse reads from it, so onResponse
        // relies on run having been called first.
        this.chain = new DataCommandHandler(this.accessory, this);
        this.chain.setCommand(new SystemAuthStep2Command(challengeData));

        this.chain.run();
    }

    @Override
    public void onResponse(VerifoneResponse response) {
    	if (response.isSuccess()) {
            // Reads the handler's last response, not the argument, and casts it; a success reply
            // of another type throws ClassCastException.
            DualBlockResponse dualBlock = (DualBlockResponse) this.chain.getResponse();

            AuthenticationChallenge authChallenge = new AuthenticationChallenge();
            authChallenge.setAndEncodeData(dualBlock.getChallengeData());
            this.listener.onOperationSuccess(this.accessory, authChallenge);
        } else {
            this.listener.onOperationFailure(this.accessory, response.toError());
        }
    }
}
