/*
 * Sends a BooleanSwitchCommand carrying the constructor's flag and returns a file name read from
 * the reply to a ResultListener<String>. handleResponse takes the file name TLV from the response,
 * decodes its value as UTF-8 and passes it to onSuccess. An unsuccessful response goes to
 * onFailure with an error from SwErrorFactory. Error status words and failures also go to
 * onFailure.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.helper.TagExtractor;

import java.util.Arrays;
import java.util.Collection;

public final class VipaReadStringHandler implements VipaCommandModule {
    private VipaAccessoryIo accessoryIo;
    private final boolean flag;
    private ResultListener<String> callback;

    public VipaReadStringHandler(VipaAccessoryIo accessoryIo, boolean flag, ResultListener<String> callback) {
        this.accessoryIo = accessoryIo;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        // FileNameRequestRule is the only declared response type, and the cast in handleResponse
        // depends on that.
        return Arrays.asList(new FileNameRequestRule[]{new FileNameRequestRule()});
    }

    @Override
    public final void start() {
        // The flag is sent as is. The reply is expected to carry the file name.
        this.accessoryIo.send(new BooleanSwitchCommand(this.flag));
    }

    @Override
    public final void handleResponse(VipaResponse response, ExpectedResponse expected) {
        String fileName;
        // The success check comes first, so a failed response is never searched for the file name
        // tag.
        if (response.isSuccess()) {
            FileNameRequestRule rule = (FileNameRequestRule)expected;
            TlvObject object = response.getTlv();
            // The value found under the file name tag is taken as raw bytes and decoded as UTF-8
            // to produce the string handed to the callback.
            fileName = EnDecodeHelper.fromUtf8((VipaFileNameTlv.fromPrimitive(TagExtractor.extractFirstPrimitive(VipaFileNameTlv.TAG_BYTES, object))).getValue());
            this.callback.onSuccess(this, fileName);
            return;
        } else {
            // A failed response uses SwErrorFactory here, while handleError builds a generic
            // ACCESSORY_ERROR, so the same status word can lead to different errors depending on
            // which path delivers it.
            this.callback.onFailure(this, SwErrorFactory.fromStatusWord(response));
            return;
        }
    }

    @Override
    public final void handleError(VipaResponse response) {
        // The error text ends with the hex of sw1 followed directly by the hex of sw2.
        this.callback.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())));
    }

    @Override
    public final void onFailure(MposError error) {
        this.callback.onFailure(this, error);
    }
}
