/*
 * Turns PinStatusMessage notifications from the terminal into start and stop calls on a
 * StartStopListener. start sends nothing, so this module only reacts to messages it is given.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.MposError;

import java.util.Collection;
import java.util.Collections;

public final class VipaPinStatusHandler implements VipaCommandModule {

    private StartStopListener pinCallback;

    public VipaPinStatusHandler(StartStopListener pinCallback) {
        this.pinCallback = pinCallback;
    }

    @Override
    public Collection<? extends ExpectedResponse> getResponseTypes() {
        return Collections.singleton(new PinStatusMessage());
    }

    @Override
    public void start() {

    }

    @Override
    public void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {
        PinStatusMessage message = (PinStatusMessage) expectedResponse;

        // The status is parsed from the response TLV. WAITING_FOR_PIN triggers onStart,
        // WAITING_FOR_APPLICATION_SELECTION triggers onStop, and any other status produces no
        // callback.
        PinStatusMessage.PinStatus status = PinStatusMessage.parseStatus(response.getTlv());

        if (status == PinStatusMessage.PinStatus.WAITING_FOR_PIN){

            pinCallback.onStart();
        }
        else if (status == PinStatusMessage.PinStatus.WAITING_FOR_APPLICATION_SELECTION){

            pinCallback.onStop();
        }
    }

    @Override
    public void handleError(VipaResponse response) {

    }

    @Override
    public void onFailure(MposError error) {

    }
}
