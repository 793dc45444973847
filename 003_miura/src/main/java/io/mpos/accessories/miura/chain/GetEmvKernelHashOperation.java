package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.callbacks.ConfigurationCallback;
import io.mpos.accessories.miura.messages.request.MiuraRequestGetEmvKernelHashValues;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetEmvKernelHashValues;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Set;

public final class GetEmvKernelHashOperation extends ChainHandler {

    private ConfigurationCallback listener;

    public GetEmvKernelHashOperation(MiuraPaymentAccessory accessory, ConfigurationCallback listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] getMessageTypes() {
        return new Class[]{MiuraResponseGetEmvKernelHashValues.class};
    }

    @Override
    public void handleMessage(MiuraResponse message) {
        if (message instanceof MiuraResponseGetEmvKernelHashValues) {
            if (!isExpectedMessage(message)) {
                handleUnexpectedMessage();
                return;
            }

            MiuraResponseGetEmvKernelHashValues response;
            try {
                response = MiuraResponseGetEmvKernelHashValues.wrap(message);
            }catch (MiuraResponseException e) {
                handleError(new DefaultMposError(ErrorType.ACCESSORY_ERROR).add(e));
                return;
            }

            if (response.getError() != null) {
                handleError((DefaultMposError)response.getError());
                return;
            }
            String version = response.getHashValue();
            Set<ConfigurationItem> resultItems = new HashSet<>();
            ConfigurationItem item = new ConfigurationItem("emv.kernel", null, version, null);
            resultItems.add(item);

            if (listener != null) {
                listener.onResult(GetEmvKernelHashOperation.this, resultItems);
            }
        }
    }

    @Override
    public void sendRequest() {
        MiuraRequestGetEmvKernelHashValues request = new MiuraRequestGetEmvKernelHashValues();
        accessory.sendData(request.toMessage().serialize(), true);
    }

    @Override
    protected void handleError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(GetEmvKernelHashOperation.this, error);
        }
    }
}
