/*
 * Retrieves the EMV kernel hash and reports it to a CollectionListener as a single
 * ConfigurationItem keyed "emv.kernel". start sends a MiuraStopCommand packet. processResponse
 * checks the reply status, then wraps the reply into MiuraResponseGetEmvKernelHashValues and reads
 * the hash. Wrap failures and errors carried by the response are passed to onError, and nothing is
 * reported for them.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CollectionListener;
import io.mpos.accessories.miura.obfuscated.MiuraStopCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetEmvKernelHashValues;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Set;

public final class GetEmvKernelHashOperation extends AbstractMiuraHandler {

    private CollectionListener listener;

    public GetEmvKernelHashOperation(MiuraPaymentAccessory accessory, CollectionListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseGetEmvKernelHashValues.class};
    }

    @Override
    public void processResponse(MiuraResponse message) {
        if (message instanceof MiuraResponseGetEmvKernelHashValues) {
            if (!isOkResponse(message)) {
                failWithAccessoryError();
                return;
            }

            MiuraResponseGetEmvKernelHashValues response;
            try {
                response = MiuraResponseGetEmvKernelHashValues.wrap(message);
            }catch (MiuraResponseException e) {
                // The wrapping exception is attached to an ACCESSORY_ERROR, so the listener sees
                // the cause.
                onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR).add(e));
                return;
            }

            // A wrapped response can still carry its own error. That error is forwarded as a
            // DefaultMposError, and no item is reported.
            if (response.getError() != null) {
                onError((DefaultMposError)response.getError());
                return;
            }
            String version = response.getHash();
            Set<ConfigurationItem> resultItems = new HashSet<>();
            // The hash goes in the version slot, the third argument, as the contactless kernel
            // hashes do. For example, hash "ab12" yields ("emv.kernel", null, "ab12", null).
            ConfigurationItem item = new ConfigurationItem("emv.kernel", null, version, null);
            resultItems.add(item);

            if (listener != null) {
                listener.onSetReceived(GetEmvKernelHashOperation.this, resultItems);
            }
        }
    }

    @Override
    public void start() {
        MiuraStopCommand request = new MiuraStopCommand();
        accessory.sendData(request.toPacket().serialize(), true);
    }

    @Override
    protected void onError(DefaultMposError error) {
        // Failures go to onFailure when a listener is set.
        if (listener != null) {
            listener.onFailure(GetEmvKernelHashOperation.this, error);
        }
    }
}
