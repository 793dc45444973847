package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.callbacks.ConfigurationCallback;
import io.mpos.accessories.miura.messages.request.MiuraRequestGetContactlessKernelHashValues;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetContactlessKernelHashValues;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GetContactlessKernelHashOperation extends ChainHandler {

    private ConfigurationCallback listener;

    public GetContactlessKernelHashOperation(MiuraPaymentAccessory accessory, ConfigurationCallback listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] getMessageTypes() {
        return new Class[]{MiuraResponseGetContactlessKernelHashValues.class};
    }

    @Override
    public void handleMessage(MiuraResponse message) {
        if (message instanceof MiuraResponseGetContactlessKernelHashValues) {
            if (message != null && message.isError()) {
                notifyResult(new HashSet<ConfigurationItem>());
                return;
            }

            if (!isExpectedMessage(message)) {
                handleUnexpectedMessage();
                return;
            }

            MiuraResponseGetContactlessKernelHashValues response;
            try {
                response = MiuraResponseGetContactlessKernelHashValues.wrap(message);
            }catch (MiuraResponseException e) {
                handleUnexpectedMessage();
                return;
            }

            Map<String, String> parameters = response.getHashValues();
            Set<ConfigurationItem> resultItems = new HashSet<>();
            for (String key : parameters.keySet()) {
                String lower = key.toLowerCase();
                if (lower.contains("emvl2k")) {
                    String normalizedKey = lower.replace("emvl2k", "nfc.kernel.");
                    String version = parameters.get(key);
                    ConfigurationItem item = new ConfigurationItem(normalizedKey, null, version, null);
                    resultItems.add(item);
                }
            }

            notifyResult(resultItems);
        }
    }

    @Override
    public void sendRequest() {
        MiuraRequestGetContactlessKernelHashValues request = new MiuraRequestGetContactlessKernelHashValues();
        accessory.sendData(request.toMessage().serialize(), true);
    }

    @Override
    protected void handleError(DefaultMposError error) {
        if (listener != null) listener.onError(GetContactlessKernelHashOperation.this, error);
    }

    private void notifyResult(Set<ConfigurationItem> items) {
        if (listener != null) {
            listener.onResult(GetContactlessKernelHashOperation.this, items);
        }
    }
}
