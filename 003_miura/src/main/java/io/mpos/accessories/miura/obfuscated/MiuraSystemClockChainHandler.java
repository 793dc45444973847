/*
 * Sets the reader's clock to the host's current time and reports the outcome. sendRequest sends a
 * SetDateTimeCommand built from new Date(). The matching MiuraResponseSystemClock then either
 * completes the handler or, when unsuccessful, is reported as an error.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseSystemClock;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Date;

public final class MiuraSystemClockChainHandler extends MiuraResponseHandler {

    public MiuraSystemClockChainHandler(MiuraPaymentAccessory accessory, CompletionListener module$2) {
        super(accessory, module$2);
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseSystemClock.class};
    }

    @Override
    public final void handleResponse(MiuraResponse response) {
        // Responses of any other type are ignored, so the listener hears nothing about them.
        if(response instanceof MiuraResponseSystemClock) {
            if(!this.isSuccessful(response)) {
                this.notifyError();
                return;
            }

            if(this.listener != null) {
                this.listener.onCompleted(this);
            }
        }

    }

    @Override
    public final void sendRequest() {
        // The time is captured when the request is sent, not when the handler is constructed.
        MiuraCommand command = new SetDateTimeCommand(new Date());
        MiuraIsoPacket packet = command.toPacket();
        this.accessory.sendData(packet.serialize());
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if(this.listener != null) {
            this.listener.onError(this, error);
        }

    }
}
