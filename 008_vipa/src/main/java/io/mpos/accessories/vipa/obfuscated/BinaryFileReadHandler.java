/*
 * Reads a binary payload of a known length. start sends one command carrying that length, and the
 * single solicited reply is checked against it before its data is passed on. Every outcome,
 * including status-word errors and failures passed in through onFailure, goes to the same result
 * listener with this handler as the source.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Arrays;
import java.util.Collection;

public final class BinaryFileReadHandler implements VipaCommandModule {
    private final VipaAccessoryIo accessoryIo;
    private int expectedLength;
    private final ResultListener<byte[]> callback;

    /**
     * Creates a new instance.
     *
     * @param accessoryIo Vipa accessory IO for sending out commands.
     * @param expectedLength The length of the queried payload.
     * @param callback Callback for the callback of results.
     */
    public BinaryFileReadHandler(VipaAccessoryIo accessoryIo, int expectedLength, ResultListener<byte[]> callback) {
        this.accessoryIo = accessoryIo;
        this.expectedLength = expectedLength;
        this.callback = callback;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        return Arrays.asList(new SolicitedEmptyMessage[]{new SolicitedEmptyMessage()});
    }

    @Override
    public final void start() {
        this.accessoryIo.send(new IntValueCommand(this.expectedLength));
    }

    @Override
    public final void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {
        // There are three outcomes. Null data fails. A length mismatch fails with both lengths in
        // the message, for example expected 256 but got 200. Only an exact match reaches onSuccess
        // with the raw bytes.
        if (response.getData() == null) {
            this.callback.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Unable to read binary file due to null response data."));
        } else if (this.expectedLength != response.getData().length) {
            this.callback.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, String.format("Read file length %d is different than read data length %d.", new Object[]{Integer.valueOf(this.expectedLength), Integer.valueOf(response.getData().length)})));
        } else {
            this.callback.onSuccess(this, response.getData());
        }
    }

    @Override
    public final void handleError(VipaResponse response) {
        // The status word is turned into an error by SwErrorFactory rather than formatted here.
        this.callback.onFailure(this, SwErrorFactory.fromStatusWord(response));
    }

    @Override
    public final void onFailure(MposError error) {
        this.callback.onFailure(this, error);
    }
}
